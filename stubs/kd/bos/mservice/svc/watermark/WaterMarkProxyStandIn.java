// Stand-in for the watermark micro-service: the watermarks configured per form are kept in this
// process.
package kd.bos.mservice.svc.watermark;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.watermark.WaterMark;

/**
 * The watermark configured per form. Texts are taken as configured.
 */
public class WaterMarkProxyStandIn implements IWaterMarkProxy {

	private static final Map<String, WaterMark> WATERMARKS = new ConcurrentHashMap<>();

	@Override
	public WaterMark setWaterMarkText(WaterMark waterMark) {
		return waterMark;
	}

	@Override
	public WaterMark loadFromCache(String formId) {
		return formId == null ? null : WATERMARKS.get(formId);
	}
}
