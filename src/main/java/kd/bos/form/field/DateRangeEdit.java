package kd.bos.form.field;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The editor of a date range: one control bound to two date fields, the start and the end of
 * the range.
 */
public class DateRangeEdit extends FieldEdit {

	private String startDateFieldKey;

	private String endDateFieldKey;

	@SimplePropertyAttribute
	public String getStartDateFieldKey() {
		return startDateFieldKey;
	}

	public void setStartDateFieldKey(String startDateFieldKey) {
		this.startDateFieldKey = startDateFieldKey;
	}

	@SimplePropertyAttribute
	public String getEndDateFieldKey() {
		return endDateFieldKey;
	}

	public void setEndDateFieldKey(String endDateFieldKey) {
		this.endDateFieldKey = endDateFieldKey;
	}
}
