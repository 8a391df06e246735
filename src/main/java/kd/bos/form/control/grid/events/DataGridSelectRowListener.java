package kd.bos.form.control.grid.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for the row selection of a data grid.
 */
@SdkPublic
public interface DataGridSelectRowListener {

	/**
	 * The selection changed.
	 */
	void dataGridSelectRow(DataGridSelectRowEvent e);
}
