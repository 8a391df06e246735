package kd.bos.form.control.grid;

import kd.sdk.annotation.SdkPublic;

/**
 * What happened to the row selection of a data grid.
 */
@SdkPublic
public enum RowSelectAct {

	/**
	 * One row was added to the selection.
	 */
	ADD_ROW,

	/**
	 * One row was taken out of the selection.
	 */
	CLEAR_ROW,

	/**
	 * All rows of the page were selected.
	 */
	SELECT_ALL,

	/**
	 * The selection of the page was cleared.
	 */
	CLEAR_ALL
}
