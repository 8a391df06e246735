package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * A control that raises click and item click events.
 */
@SdkPublic
public interface ISuportClick {

	void addClickListener(ClickListener listener);

	void addItemClickListener(ItemClickListener listener);
}
