package kd.bos.form.chart;

import kd.sdk.annotation.SdkPublic;

/**
 * A series drawn as a line.
 */
@SdkPublic
public class LineSeries extends Series {

	@Override
	protected String getType() {
		return "line";
	}
}
