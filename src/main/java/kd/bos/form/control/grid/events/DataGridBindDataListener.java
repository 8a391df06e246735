/*
 * Declares the callback a data grid listener implements to receive its bind-data event.
 */
package kd.bos.form.control.grid.events;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public interface DataGridBindDataListener {

    public void dataGridBindData(DataGridBindDataEvent evt);
}
