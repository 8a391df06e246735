/*
 * Callback for preparing a mobile table's data; the default does nothing.
 */
package kd.bos.form.mcontrol.mobtable.events;

public interface IMobTablePrepareDataListener
{
    /**
     * 表格数据准备
     * @param e
     */
	default void onPrepareData(MobTablePrepareDataArgs e) { }
}
