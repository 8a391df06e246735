package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

/**
 * Raised after a basedata field took a value: rows picked in the F7 list, a typed number, or an
 * id picked in the lookup. The source is the field control.
 */
public class AfterF7SelectEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String actionId;

	private final int rowIndex;

	private ListSelectedRowCollection listSelectedRowCollection;

	private List<String> inputTexts = new ArrayList<>();

	private List<Object> inputValues = new ArrayList<>();

	public AfterF7SelectEvent(Object source, String actionId, int rowIndex) {
		super(source);
		this.actionId = actionId;
		this.rowIndex = rowIndex;
	}

	/**
	 * The action id of the closed F7 form ("" when the value was typed or picked in the lookup).
	 */
	public String getActionId() {
		return actionId;
	}

	/**
	 * The entry row, or -1 for a header field.
	 */
	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * The rows returned by the F7 list, or null.
	 */
	public ListSelectedRowCollection getListSelectedRowCollection() {
		return listSelectedRowCollection;
	}

	public void setListSelectedRowCollection(ListSelectedRowCollection listSelectedRowCollection) {
		this.listSelectedRowCollection = listSelectedRowCollection;
	}

	/**
	 * The texts typed into the field.
	 */
	public List<String> getInputTexts() {
		return inputTexts;
	}

	public void setInputTexts(List<String> inputTexts) {
		this.inputTexts = inputTexts;
	}

	/**
	 * The values (primary keys) picked in the lookup.
	 */
	public List<Object> getInputValues() {
		return inputValues;
	}

	public void setInputValues(List<Object> inputValues) {
		this.inputValues = inputValues;
	}
}
