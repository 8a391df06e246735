package kd.bos.mservice.svc.watermark;

import kd.bos.form.watermark.WaterMark;

/**
 * The watermark service: the watermark configured for a form, and the final text of a
 * watermark for the current user.
 */
public interface IWaterMarkProxy {

	/**
	 * Fills in the watermark's text for the current user and returns it.
	 */
	WaterMark setWaterMarkText(WaterMark waterMark);

	/**
	 * The watermark configured for the form, or null.
	 */
	WaterMark loadFromCache(String formId);
}
