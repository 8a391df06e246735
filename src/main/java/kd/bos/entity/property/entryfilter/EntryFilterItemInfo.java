package kd.bos.entity.property.entryfilter;

import java.io.Serializable;
import java.util.List;

/**
 * One filter condition on an entry column: the field, the compare type id and the value (a text,
 * or a list of values for list conditions). For base data fields the display properties and the
 * field that shows them say what the value is compared with.
 */
public class EntryFilterItemInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String propName;

	private Object value;

	private String compareType;

	private String[] displayProps;

	private String realFieldName;

	public EntryFilterItemInfo() {
	}

	public EntryFilterItemInfo(String propName, String value, String compareType) {
		this.propName = propName;
		this.value = value;
		this.compareType = compareType;
	}

	public EntryFilterItemInfo(String propName, List<Object> value, String compareType) {
		this.propName = propName;
		this.value = value;
		this.compareType = compareType;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getCompareType() {
		return compareType;
	}

	public void setCompareType(String compareType) {
		this.compareType = compareType;
	}

	public String[] getDisplayProps() {
		return displayProps;
	}

	public void setDisplayProps(String[] displayProps) {
		this.displayProps = displayProps;
	}

	public String getRealFieldName() {
		return realFieldName;
	}

	public void setRealFieldName(String realFieldName) {
		this.realFieldName = realFieldName;
	}
}
