package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * One column of a user's entry grid layout: key, caption, width, alignment, hidden and frozen
 * flags, and child columns. Saved as JSON per user and entry.
 */
public class GridConfigurationRow {

	private String fieldKey;
	private LocaleString fieldName;
	private int colWidth;
	private String textAlign;
	private boolean hide;
	private boolean freeze;
	private boolean freezer;
	private int flexSplit;
	private List<GridConfigurationRow> children = new ArrayList<>();

	public GridConfigurationRow() {
	}

	public GridConfigurationRow(LocaleString fieldName, int colWidth, String textAlign, String fieldKey) {
		this.fieldName = fieldName;
		this.colWidth = colWidth;
		this.textAlign = textAlign;
		this.fieldKey = fieldKey;
	}

	/**
	 * Takes every value of the given row; the children list is copied, not shared.
	 */
	public void copy(GridConfigurationRow row) {
		if (row == null) {
			return;
		}
		this.fieldKey = row.fieldKey;
		this.fieldName = row.fieldName;
		this.colWidth = row.colWidth;
		this.textAlign = row.textAlign;
		this.hide = row.hide;
		this.freeze = row.freeze;
		this.freezer = row.freezer;
		this.flexSplit = row.flexSplit;
		this.children = new ArrayList<>(row.getChildren());
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public LocaleString getFieldName() {
		return fieldName;
	}

	public void setFieldName(LocaleString fieldName) {
		this.fieldName = fieldName;
	}

	public int getColWidth() {
		return colWidth;
	}

	public void setColWidth(int colWidth) {
		this.colWidth = colWidth;
	}

	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	/** Frozen on the left. */
	public boolean isFreeze() {
		return freeze;
	}

	public void setFreeze(boolean freeze) {
		this.freeze = freeze;
	}

	/** Frozen on the right. */
	public boolean isFreezer() {
		return freezer;
	}

	public void setFreezer(boolean freezer) {
		this.freezer = freezer;
	}

	/** Split state of a flex column: 1 split, 0 merged. */
	public int getFlexSplit() {
		return flexSplit;
	}

	public void setFlexSplit(int flexSplit) {
		this.flexSplit = flexSplit;
	}

	/** Child columns; never null. */
	public List<GridConfigurationRow> getChildren() {
		if (children == null) {
			children = new ArrayList<>();
		}
		return children;
	}

	public void setChildren(List<GridConfigurationRow> children) {
		this.children = children == null ? new ArrayList<>() : children;
	}
}
