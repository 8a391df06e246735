package kd.bos.form.field;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.form.IFormView;

/**
 * The editor of an exchange-rate field. With exchange-rate precision control on, the model of a
 * form that shows exchange rates gets a listener that keeps each rate at the precision its row
 * ensures ({@link ExchangeRateProp#getEnsureScale}).
 */
public class ExchangeRateEdit extends DecimalEdit {

	/**
	 * Model context variable marking that the listener is registered.
	 */
	private static final String REGISTERED_KEY = "ExchangeRateEdit.precisionListener";

	/**
	 * Registers the exchange-rate precision listener on the view's model, once per model.
	 */
	public static void autoRegisterExchangeRatePlugin(IDataModel model, IFormView view) {
		if (model == null || !ExRateConfigUtil.isEnableExRatePrecisionControl()) {
			return;
		}
		if (Boolean.TRUE.equals(model.getContextVariable(REGISTERED_KEY))) {
			return;
		}
		ModelEventProxy proxy = model.getService(ModelEventProxy.class);
		if (proxy == null) {
			return;
		}
		proxy.addDataModelChangeListener(new ExchangeRatePrecisionListener(model));
		model.putContextVariable(REGISTERED_KEY, Boolean.TRUE);
	}

	/**
	 * Rounds a changed exchange rate (half up) to the precision its row ensures when it has more
	 * decimals.
	 */
	private static class ExchangeRatePrecisionListener implements IDataModelChangeListener {

		private final IDataModel model;

		ExchangeRatePrecisionListener(IDataModel model) {
			this.model = model;
		}

		@Override
		public void propertyChanged(PropertyChangedArgs e) {
			if (!(e.getProperty() instanceof ExchangeRateProp)) {
				return;
			}
			ExchangeRateProp prop = (ExchangeRateProp) e.getProperty();
			for (ChangeData change : e.getChangeSet()) {
				if (!(change.getNewValue() instanceof BigDecimal)) {
					continue;
				}
				BigDecimal rate = (BigDecimal) change.getNewValue();
				DynamicObject row = change.getDataEntity();
				int scale = prop.getEnsureScale(model, row);
				if (scale >= 0 && rate.scale() > scale) {
					BigDecimal rounded = rate.setScale(scale, RoundingMode.HALF_UP);
					if (rounded.compareTo(rate) != 0 && row != null) {
						model.setValue(prop, row, rounded);
					}
				}
			}
		}
	}
}
