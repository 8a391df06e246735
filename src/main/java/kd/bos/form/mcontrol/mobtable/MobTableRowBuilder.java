package kd.bos.form.mcontrol.mobtable;

import java.util.List;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;
import kd.sdk.annotation.SdkPublic;

/**
 * Builds the empty rows of a mobile table in its column order: rk, fseq, then the columns.
 */
@SdkPublic
public final class MobTableRowBuilder {

	private MobTableRowBuilder() {
	}

	/**
	 * An empty row number {@code index}: its row key and sequence number, then one place per
	 * column (keyed by the column's field key, with its position in the row as index) for the
	 * values filled in later.
	 */
	public static MobTableRowData buildTemplateRowData(int index, List<MobTableColumn> columns) {
		MobTableRowData row = new MobTableRowData();
		row.setRowIndex(index);
		row.add(index);
		row.add(index + 1);
		int position = 2;
		for (MobTableColumn column : columns) {
			MobTableRowData.PlaceHolder placeHolder = new MobTableRowData.PlaceHolder();
			placeHolder.setKey(column.getFieldKey());
			placeHolder.setIndex(position++);
			row.add(placeHolder);
		}
		return row;
	}
}
