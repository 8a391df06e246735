package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for the property events of a designer.
 */
@SdkPublic
public interface PropertyListener {

	/**
	 * A property editor was clicked.
	 */
	default void click(PropertyEvent e) {
	}

	/**
	 * The designer asks for the alias of a property.
	 */
	default void getPropertyAlias(PropertyEvent e) {
	}

	/**
	 * A property was set; its value is under "value" in the parameters.
	 */
	default void afterSetProperty(PropertyEvent e) {
	}
}
