package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.watermark.WaterMark;

/**
 * Sent to the plugins while a form's client config is built. A plugin may set the watermark
 * the form shows; without one the watermark setting of the form is used.
 */
public class LoadWaterMarkInfoEventArgs extends EventObject {
	private static final long serialVersionUID = -1532563939420735590L;

	private WaterMark waterMark;

	public LoadWaterMarkInfoEventArgs(FormShowParameter source) {
		super(source);
	}

	public FormShowParameter getFormShowParameter() {
		return (FormShowParameter) getSource();
	}

	public WaterMark getWaterMark() {
		return waterMark;
	}

	public void setWaterMark(WaterMark waterMark) {
		this.waterMark = waterMark;
	}
}
