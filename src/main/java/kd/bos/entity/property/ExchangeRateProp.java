package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.entity.datamodel.IDataModel;

/**
 * An exchange rate field. With precision control on, a row shows at least as many decimals as
 * its rate needs.
 */
public class ExchangeRateProp extends DecimalProp {

	/**
	 * The scale that shows the rate of the given row without loss, and never less than the
	 * configured scale.
	 */
	public int getEnsureScale(IDataModel model, Object dataEntity) {
		int ensured = getScale();
		Object value = dataEntity == null ? null : getValue(dataEntity);
		if (value instanceof BigDecimal) {
			BigDecimal rate = ((BigDecimal) value).stripTrailingZeros();
			ensured = Math.max(ensured, rate.scale());
		}
		return ensured;
	}
}
