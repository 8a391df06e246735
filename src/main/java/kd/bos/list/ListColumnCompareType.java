package kd.bos.list;

import java.io.Serializable;

/**
 * A compare operator offered in the filter of a list column, as sent to the client: id, name,
 * value, the kind of input it needs, and whether it is the column's default operator.
 */
public class ListColumnCompareType implements Serializable {
	private static final long serialVersionUID = 8062404569417398373L;

	private String id;
	private String name;
	private String value;
	private int inputCtlType;
	private boolean defaultCompare;

	public ListColumnCompareType() {
	}

	public ListColumnCompareType(String id, String name, String value, int inputCtlType, boolean defaultCompare) {
		this.id = id;
		this.name = name;
		this.value = value;
		this.inputCtlType = inputCtlType;
		this.defaultCompare = defaultCompare;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getInputCtlType() {
		return inputCtlType;
	}

	public void setInputCtlType(int inputCtlType) {
		this.inputCtlType = inputCtlType;
	}

	public boolean isDefaultCompare() {
		return defaultCompare;
	}

	public void setDefaultCompare(boolean defaultCompare) {
		this.defaultCompare = defaultCompare;
	}
}
