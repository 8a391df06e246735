package kd.bos.form.control.events;

import java.util.EventObject;
import kd.sdk.annotation.SdkPublic;

/**
 * A text field gained or lost the focus.
 */
@SdkPublic
public class FireFocusEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public FireFocusEvent(Object source) {
		super(source);
	}
}
