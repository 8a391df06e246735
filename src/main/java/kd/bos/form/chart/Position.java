package kd.bos.form.chart;

import kd.sdk.annotation.SdkPublic;

/**
 * The sides of a chart whose margin can be set; the constant names are what the client gets.
 */
@SdkPublic
public enum Position {

	/**
	 * Left margin.
	 */
	left,

	/**
	 * Right margin.
	 */
	right,

	/**
	 * Top margin.
	 */
	top,

	/**
	 * Bottom margin.
	 */
	bottom
}
