package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for clicks on the items of a control (toolbar and menu items, row operations).
 */
@SdkPublic
public interface ItemClickListener {

	/**
	 * Before the item click is handled; the listener may cancel it.
	 */
	default void beforeItemClick(BeforeItemClickEvent evt) {
	}

	/**
	 * The item was clicked (after its operation ran).
	 */
	default void itemClick(ItemClickEvent evt) {
	}
}
