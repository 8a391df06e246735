package kd.bos.form.field;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.DecimalProp;

/**
 * The editor of a decimal field: in an entry grid it may show a summary (the values of
 * {@code kd.bos.entity.list.SummaryType}: sum, max, min, average, count) and it may be tied to a
 * currency or unit field that gives its precision.
 */
public class DecimalEdit extends FieldEdit {

	private int summary;

	private String controlPropName;

	/**
	 * The summary type shown below the entry column (0: none).
	 */
	@SimplePropertyAttribute
	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}

	/**
	 * The key of the field (currency, unit) that controls this field's precision: the editor's
	 * own setting, else the one of the decimal property.
	 */
	@SimplePropertyAttribute
	public String getControlPropName() {
		if (StringUtils.isBlank(controlPropName) && view != null && getProperty() instanceof DecimalProp) {
			return ((DecimalProp) getProperty()).getControlPropName();
		}
		return controlPropName;
	}

	public void setControlPropName(String controlPropName) {
		this.controlPropName = controlPropName;
	}
}
