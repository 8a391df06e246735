package kd.bos.form.field;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;

/**
 * The editor of a date-time field. It may limit the dates offered to a range (minimum and
 * maximum date, as text such as "2020-01-01"); the range goes to the client with the editor's
 * metadata.
 */
public class DateTimeEdit extends FieldEdit {

	private String minDate;

	private String maxDate;

	@SimplePropertyAttribute
	public String getMinDate() {
		return minDate;
	}

	public void setMinDate(String minDate) {
		this.minDate = minDate;
	}

	@SimplePropertyAttribute
	public String getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(String maxDate) {
		this.maxDate = maxDate;
	}

	/**
	 * Sends the date range to the client: for an entry column as the column editor's "range"
	 * property, for a header field as control metadata. Nothing is sent without a range.
	 */
	public void updateDateTimeRangeMeta() {
		if (StringUtils.isBlank(minDate) && StringUtils.isBlank(maxDate)) {
			return;
		}
		Map<String, Object> range = new HashMap<>(2);
		range.put("min", minDate);
		range.put("max", maxDate);
		if (getEntryKey() != null) {
			if (clientViewProxy != null) {
				clientViewProxy.invokeControlMethod(getEntryKey(), "setColEditorProp", getKey(), "range", range);
			}
		} else if (view != null) {
			Map<String, Object> meta = new HashMap<>(2);
			meta.put("range", range);
			view.updateControlMetadata(getKey(), meta);
		}
	}
}
