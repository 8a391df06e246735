package kd.bos.form.chart;

import kd.sdk.annotation.SdkPublic;

/**
 * A series drawn as a pie.
 */
@SdkPublic
public class PieSeries extends Series {

	@Override
	protected String getType() {
		return "pie";
	}
}
