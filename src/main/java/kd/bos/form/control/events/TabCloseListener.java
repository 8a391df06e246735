/*
 * Deprecated single-method callback that receives a TabCloseEvent to handle.
 */
package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

@Deprecated
@SdkPublic
public interface TabCloseListener {

	void tabClose(TabCloseEvent evt);
}
