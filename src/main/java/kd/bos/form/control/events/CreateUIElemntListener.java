package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for the form designer asking to create controls.
 */
@SdkPublic
public interface CreateUIElemntListener {

	/**
	 * Create a control for an entity item.
	 */
	default void createUIElemntByEntityItem(CreateUIElemntByEntityItemEvent e) {
	}

	/**
	 * Create a control of an element type.
	 */
	default void createUIByType(CreateUIByTypeEvent e) {
	}
}
