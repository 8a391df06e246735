package kd.bos.form.chart;

import kd.sdk.annotation.SdkPublic;

/**
 * Vertical placement of a chart title or legend; the constant names are what the client gets.
 */
@SdkPublic
public enum YAlign {

	/**
	 * At the top.
	 */
	top,

	/**
	 * In the middle.
	 */
	middle,

	/**
	 * At the bottom.
	 */
	bottom
}
