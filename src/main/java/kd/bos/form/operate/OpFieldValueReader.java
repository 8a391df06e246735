/*
 * Reads an operation's entity number, main organization and bill number, picking a reader by the
 * kind of view.
 */
package kd.bos.form.operate;

import kd.bos.bill.IBillView;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface OpFieldValueReader {
	String getEntityNumber();

	long getMainOrg(Object pkValue);

	String getBillNo(Object pkValue);

	/**
	 * IBillView is tested first, so a view implementing both types gets the bill reader.
	 */
	static OpFieldValueReader get(IFormView view) {
		if ((view instanceof IBillView))
			return new OpFieldValueReader_BillView(view);
		if ((view instanceof IListView)) {
			return new OpFieldValueReader_ListView(view);
		}
		return new OpFieldValueReader_FormView(view);
	}
}
