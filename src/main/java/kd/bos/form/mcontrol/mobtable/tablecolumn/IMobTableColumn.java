package kd.bos.form.mcontrol.mobtable.tablecolumn;

import kd.sdk.annotation.SdkPublic;

/**
 * Marks a column control of a mobile table.
 */
@SdkPublic
public interface IMobTableColumn {
}
