package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Raised before a basedata field opens its F7 list or runs its lookup. Listeners may change the
 * list's show parameter, add filters ({@link #getCustomQFilters()} is the live list) or cancel.
 * The source is the field control.
 */
public class BeforeF7SelectEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int row;

	private final Object currentValue;

	private final String sourceMethod;

	private FormShowParameter formShowParameter;

	private final List<QFilter> customQFilters = new ArrayList<>();

	private boolean cancel;

	/**
	 * @param row the entry row, or -1 for a header field
	 * @param currentValue the field's value before the selection
	 * @param sourceMethod the control method that opens the list ("click", "getLookUpList" ...)
	 */
	public BeforeF7SelectEvent(Object source, int row, Object currentValue, String sourceMethod) {
		super(source);
		this.row = row;
		this.currentValue = currentValue;
		this.sourceMethod = sourceMethod;
	}

	public int getRow() {
		return row;
	}

	public Object getCurrentValue() {
		return currentValue;
	}

	public String getSourceMethod() {
		return sourceMethod;
	}

	/**
	 * The show parameter of the list about to open.
	 */
	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	public void setFormShowParameter(FormShowParameter formShowParameter) {
		this.formShowParameter = formShowParameter;
	}

	/**
	 * The filters listeners add to the list (live list).
	 */
	public List<QFilter> getCustomQFilters() {
		return customQFilters;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
