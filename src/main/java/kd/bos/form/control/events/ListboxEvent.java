package kd.bos.form.control.events;

import java.util.EventObject;
import kd.sdk.annotation.SdkPublic;

/**
 * A click on an item of a list box (a dynamic container of items).
 */
@SdkPublic
public class ListboxEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String itemKey;

	public ListboxEvent(Object source, String itemKey) {
		super(source);
		this.itemKey = itemKey;
	}

	public String getItemKey() {
		return itemKey;
	}
}
