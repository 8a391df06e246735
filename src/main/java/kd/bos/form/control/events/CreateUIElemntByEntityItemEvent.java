package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * The form designer asks to create a control for an entity item (a field) inside a container.
 */
@SdkPublic
public class CreateUIElemntByEntityItemEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> item;

	private Map<String, Object> container;

	public CreateUIElemntByEntityItemEvent(Object source, Map<String, Object> item, Map<String, Object> container) {
		super(source);
		this.item = item;
		this.container = container;
	}

	public Map<String, Object> getItem() {
		return item;
	}

	public Map<String, Object> getContainer() {
		return container;
	}
}
