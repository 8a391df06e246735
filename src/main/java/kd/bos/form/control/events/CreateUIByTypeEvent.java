package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * The form designer asks to create a control of an element type inside a container.
 */
@SdkPublic
public class CreateUIByTypeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> elementType;

	private Map<String, Object> container;

	public CreateUIByTypeEvent(Object source, Map<String, Object> elementType, Map<String, Object> container) {
		super(source);
		this.elementType = elementType;
		this.container = container;
	}

	public Map<String, Object> getElementType() {
		return elementType;
	}

	public Map<String, Object> getContainer() {
		return container;
	}
}
