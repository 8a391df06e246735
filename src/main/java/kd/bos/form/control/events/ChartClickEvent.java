/*
 * Event describing a chart click: the series name, the item name and the numeric value clicked,
 * plus optional extra arguments that can also be attached later through setArgs.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.form.chart.Chart;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ChartClickEvent extends EventObject {

	private static final long serialVersionUID = -7092913908192468038L;
	private String name;
	private Number value;
	private String seriesName;
	private ChartClickArgs args;

	/**
	 * Leaves args null, so listeners must allow getArgs to return null unless setArgs is called
	 * afterwards.
	 */
	public ChartClickEvent(Chart source, String seriesName, String name, Number value) {
		super(source);
		this.name = name;
		this.seriesName = seriesName;
		this.value = value;
	}
	

	public ChartClickEvent(Chart source, String seriesName, String name, Number value, ChartClickArgs args) {
		super(source);
		this.name = name;
		this.seriesName = seriesName;
		this.value = value;
		this.args = args;
	}


	public String getName() {
		return name;
	}

	public Number getValue() {
		return value;
	}

	public String getSeriesName() {
		return seriesName;
	}

	@Override
	public Chart getSource() {
		// This cast cannot fail for events built by these constructors, because both accept only a
		// Chart source.
		return (Chart) super.getSource();
	}

	public ChartClickArgs getArgs() {
		return args;
	}

	public void setArgs(ChartClickArgs args) {
		this.args = args;
	}

}
