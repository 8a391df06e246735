/*
 * Listener for mobile table hyperlink clicks; it inherits the data-preparation callback, and both
 * callbacks default to doing nothing.
 */
package kd.bos.form.mcontrol.mobtable.events;

import kd.sdk.annotation.SdkPublic;

/**
 * 表格的超链接事件
 */

@SdkPublic
public interface IMobTableHyperLinkClickListener extends IMobTablePrepareDataListener
{
	default void hyperLinkClick(MobTableHyperLinkClickEvent evt) { }
}
