package kd.bos.form.chart;

import kd.sdk.annotation.SdkPublic;

/**
 * A series drawn as bars.
 */
@SdkPublic
public class BarSeries extends Series {

	@Override
	protected String getType() {
		return "bar";
	}
}
