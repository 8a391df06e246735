package kd.bos.form.control.grid.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for the columns of a data grid being created.
 */
@SdkPublic
public interface BeforeCreateDataGridColumnsListener {

	/**
	 * Before the columns are sent.
	 */
	void beforeCreateDataGridColumns(BeforeCreateDataGridColumnsEvent event);
}
