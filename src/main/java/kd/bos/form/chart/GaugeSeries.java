package kd.bos.form.chart;

import kd.sdk.annotation.SdkPublic;

/**
 * A series drawn as a gauge.
 */
@SdkPublic
public class GaugeSeries extends Series {

	@Override
	protected String getType() {
		return "gauge";
	}
}
