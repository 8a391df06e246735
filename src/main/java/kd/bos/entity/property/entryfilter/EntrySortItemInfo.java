package kd.bos.entity.property.entryfilter;

import java.io.Serializable;

/**
 * The sort of an entry column: the column and the direction (0 none, 1 ascending, 2 descending).
 * For base data fields the display properties say what is sorted on.
 */
public class EntrySortItemInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sortColumnName;

	private int sortStyle;

	private String[] displayProps;

	private String realFieldName;

	public String getSortColumnName() {
		return sortColumnName;
	}

	public void setSortColumnName(String sortColumnName) {
		this.sortColumnName = sortColumnName;
	}

	public int getSortStyle() {
		return sortStyle;
	}

	public void setSortStyle(int sortStyle) {
		this.sortStyle = sortStyle;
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
