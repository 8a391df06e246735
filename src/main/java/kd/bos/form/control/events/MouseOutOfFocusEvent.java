package kd.bos.form.control.events;

import java.util.EventObject;
import kd.sdk.annotation.SdkPublic;

/**
 * The mouse left a designer while it had the focus.
 */
@SdkPublic
public class MouseOutOfFocusEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public MouseOutOfFocusEvent(Object source) {
		super(source);
	}
}
