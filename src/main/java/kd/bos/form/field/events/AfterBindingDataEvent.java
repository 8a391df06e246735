package kd.bos.form.field.events;

import java.util.EventObject;

/**
 * Raised after a basedata field computed the value it binds to the client. Listeners may
 * replace the display text and the edit-search text of the value. The source is the field
 * control.
 */
public class AfterBindingDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Object dataEntity;

	private String displayProp;

	private String editSearchProp;

	public AfterBindingDataEvent(Object source, Object dataEntity) {
		super(source);
		this.dataEntity = dataEntity;
	}

	/**
	 * The bound value (the referenced basedata record).
	 */
	public Object getDataEntity() {
		return dataEntity;
	}

	/**
	 * The display text to show instead, or null.
	 */
	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	/**
	 * The edit-search text to show instead, or null.
	 */
	public String getEditSearchProp() {
		return editSearchProp;
	}

	public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}
}
