package kd.bos.form.chart;

import kd.sdk.annotation.SdkPublic;

/**
 * Horizontal placement of a chart title or legend; the constant names are what the client gets.
 */
@SdkPublic
public enum XAlign {

	/**
	 * At the left.
	 */
	left,

	/**
	 * In the middle.
	 */
	center,

	/**
	 * At the right.
	 */
	right
}
