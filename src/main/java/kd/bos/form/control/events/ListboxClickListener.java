/*
 * Single-method callback interface that implementers use to handle a ListboxEvent.
 */
package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * 表单动态容器点击事件
 */
@SdkPublic
public interface ListboxClickListener {

	void listboxClick(ListboxEvent evt);

}
