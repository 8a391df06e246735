package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.SummaryToField;

/**
 * A decimal field: its precision and scale, the field that controls its format (a currency or
 * unit field) and the header field its entry column is summed to.
 */
public class DecimalProp extends FieldProp {

	private int precision = 23;

	private int scale = 10;

	private String controlPropName;

	private SummaryToField summaryToField;

	public DecimalProp() {
		setPropertyType(BigDecimal.class);
	}

	@SimplePropertyAttribute
	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	@SimplePropertyAttribute
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * Key of the field (currency, unit ...) that controls the format of this one, or null.
	 */
	@SimplePropertyAttribute
	public String getControlPropName() {
		return controlPropName;
	}

	public void setControlPropName(String controlPropName) {
		this.controlPropName = controlPropName;
	}

	@ComplexPropertyAttribute
	public SummaryToField getSummaryToField() {
		return summaryToField;
	}

	public void setSummaryToField(SummaryToField summaryToField) {
		this.summaryToField = summaryToField;
	}

	@Override
	public String getFilterControlType() {
		return "number";
	}
}
