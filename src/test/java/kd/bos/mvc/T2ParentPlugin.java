package kd.bos.mvc;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Test plugin: shows what a child's close returned, writes a confirm answer into the field
 * "result"; the button btnstatus sets the status twice.
 */
public class T2ParentPlugin extends AbstractFormPlugin implements ClickListener {
	@Override
	public void registerListener(EventObject e) {
		((Button) getView().getControl("btnstatus")).addClickListener(this);
	}

	@Override
	public void click(EventObject evt) {
		getView().setStatus(OperationStatus.EDIT);
		getView().setStatus(OperationStatus.VIEW);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		getView().showMessage(e.getActionId() + "=" + e.getReturnData());
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		getModel().setValue("result", e.getCallBackId() + "=" + e.getResult() + "/" + e.getCustomValue());
	}
}
