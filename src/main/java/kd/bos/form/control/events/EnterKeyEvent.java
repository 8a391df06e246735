package kd.bos.form.control.events;

import java.util.EventObject;
import kd.sdk.annotation.SdkPublic;

/**
 * The user pressed Enter in a text field; carries the text it held.
 */
@SdkPublic
public class EnterKeyEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String content;

	public EnterKeyEvent(Object source, String content) {
		super(source);
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
