package kd.bos.form.field;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The editor of an amount field: a decimal formatted with its currency (symbol and amount
 * precision); a voucher editor shows amounts without digit grouping.
 */
public class AmountEdit extends DecimalEdit {

	private boolean voucherEditor;

	@SimplePropertyAttribute
	public boolean isVoucherEditor() {
		return voucherEditor;
	}

	public void setVoucherEditor(boolean voucherEditor) {
		this.voucherEditor = voucherEditor;
	}
}
