/*
 * Field editor for a handwritten signature that can store the field's current value as the current
 * user's default signature through IHandWrittenSignService, recording that value in a trace span.
 */
package kd.bos.form.field;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.portal.service.IHandWrittenSignService;
import kd.bos.service.ServiceFactory;

/**
 * 手写签字控件
 */

public class SignatureEdit extends FieldEdit {

	/**
	 * 设置手写签字为默认签字
	 * 
	 * @param isDefault true为默认签字，false不做任何操作
	 */
	public void setAsDefaultSignature(boolean isDefault) {
		if (isDefault) {
			Object value = this.getModel().getValue(this.getKey());
			try (EntityTraceSpan span = EntityTracer.create("field", "SignatureEdit.setAsDefaultSignature")) {
				span.addTag("value", String.valueOf(value));
				// When the value is null, nothing is saved and the span only records the text
				// "null".
				if (value != null) {
					IHandWrittenSignService service = (IHandWrittenSignService) ServiceFactory.getService(IHandWrittenSignService.class);
					service.save(RequestContext.get().getCurrUserId(), value.toString());
				}
			} 
		}
	}

}
