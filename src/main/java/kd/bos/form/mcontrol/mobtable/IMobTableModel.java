package kd.bos.form.mcontrol.mobtable;

import kd.sdk.annotation.SdkPublic;

/**
 * The data behind a mobile table.
 */
@SdkPublic
public interface IMobTableModel {

	/**
	 * The table data: {dataindex, rowcount, rows} and the formats.
	 */
	MobTableData getData();

	/**
	 * Sets the handler that loads and packs the rows in place of the default one.
	 */
	void setMobTableDataProvider(IMobTablePackageDataHandler mobTableDataProvider);
}
