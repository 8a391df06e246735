package kd.bos.form.control.events;

import java.util.EventObject;
import kd.sdk.annotation.SdkPublic;

/**
 * The user pulled a mobile card list to refresh it.
 */
@SdkPublic
public class PullRefreshEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public PullRefreshEvent(Object source) {
		super(source);
	}
}
