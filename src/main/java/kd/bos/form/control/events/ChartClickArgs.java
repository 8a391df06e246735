package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * What the client tells about a click on a chart: the component and series type, the series and data index, the colour and the data item.
 */
@SdkPublic
public class ChartClickArgs {

	private String componentType;

	private String seriesType;

	private Number seriesIndex;

	private Number dataIndex;

	private Object color;

	private Object data;

	public ChartClickArgs(String componentType, String seriesType, Number seriesIndex, Number dataIndex, Object color,
			Object data) {
		this.componentType = componentType;
		this.seriesType = seriesType;
		this.seriesIndex = seriesIndex;
		this.dataIndex = dataIndex;
		this.color = color;
		this.data = data;
	}

	public String getComponentType() {
		return componentType;
	}

	public String getSeriesType() {
		return seriesType;
	}

	public Number getSeriesIndex() {
		return seriesIndex;
	}

	public Number getDataIndex() {
		return dataIndex;
	}

	public Object getColor() {
		return color;
	}

	public Object getData() {
		return data;
	}
}
