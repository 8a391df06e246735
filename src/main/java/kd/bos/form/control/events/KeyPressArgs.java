package kd.bos.form.control.events;

import java.util.List;
import kd.sdk.annotation.SdkPublic;

/**
 * The keys of a short-cut pressed in the form designer.
 */
@SdkPublic
public class KeyPressArgs {

	private List<Integer> keys;

	public KeyPressArgs(List<Integer> keys) {
		this.keys = keys;
	}

	/**
	 * The key codes pressed together.
	 */
	public List<Integer> getKeys() {
		return keys;
	}
}
