package kd.bos.form.control;

import kd.sdk.annotation.SdkPublic;

/**
 * How an entry grid sets pasted values row by row (EntryGrid.setRowDataByNumber); set by plugins.
 */
@SdkPublic
public class EntryGridSetRowDataConfig {

	private boolean supportName = true;

	private boolean disabled;

	private boolean addRowDisabled;

	private boolean updateView;

	private int maxRowSize;

	/**
	 * Whether basedata may be matched by name as well as by number (on by default).
	 */
	public boolean isSupportName() {
		return supportName;
	}

	public void setSupportName(boolean supportName) {
		this.supportName = supportName;
	}

	/**
	 * Whether setting rows by number is switched off.
	 */
	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * Whether missing rows must not be added.
	 */
	public boolean isAddRowDisabled() {
		return addRowDisabled;
	}

	public void setAddRowDisabled(boolean addRowDisabled) {
		this.addRowDisabled = addRowDisabled;
	}

	/**
	 * Whether the values are set inside beginInit/endInit followed by one view update.
	 */
	public boolean isUpdateView() {
		return updateView;
	}

	public void setUpdateView(boolean updateView) {
		this.updateView = updateView;
	}

	/**
	 * The most rows set at once; 0 or less means the default.
	 */
	public int getMaxRowSize() {
		return maxRowSize;
	}

	public void setMaxRowSize(int maxRowSize) {
		this.maxRowSize = maxRowSize;
	}
}
