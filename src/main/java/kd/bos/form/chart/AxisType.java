package kd.bos.form.chart;

import kd.sdk.annotation.SdkPublic;

/**
 * The kinds of chart axes; the constant names are what the client gets.
 */
@SdkPublic
public enum AxisType {

	/**
	 * Discrete categories.
	 */
	category,

	/**
	 * Continuous numbers.
	 */
	value,

	/**
	 * Time values.
	 */
	time,

	/**
	 * Numbers on a logarithmic scale.
	 */
	log
}
