/*
 * Contract for a form operation's close callback, for listeners given the show parameters before a
 * bill opens, for a flag that cancels that display and for the bill's view form id.
 */
package kd.bos.form.operate;

import java.util.function.Consumer;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IFormOperate {

	CloseCallBack getCloseCallBack();

	void setCloseCallBack(CloseCallBack closeCallBack);

	void addBeforeShowBillListener(Consumer<FormShowParameter> listener);

	boolean isCancelShowBill();

	void setCancelShowBill(boolean cancelShowBill);

	void setViewBillFormId(String viewBillFormId);

	String getViewBillFormId();

}
