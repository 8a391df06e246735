/*
 * Server-side chart control that gathers chart configuration in a ChartData (axes, series,
 * graphics, tooltips and function paths) alongside title, legend, margin and custom-property
 * settings. bindData and refresh both go through setData, which attaches this chart to the data,
 * serializes it and sends it to the client as this control's "data" field property. Nothing
 * reaches the client until one of them runs, so changes made after binding need refresh. Client
 * clicks arrive in chartClick, are turned into a ChartClickEvent and go in order to the registered
 * click listeners, each inside its own trace span.
 */
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ChartClickArgs;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ISuportClick;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class Chart extends Control implements ISuportClick {
	private static Log log = LogFactory.getLog(Chart.class);
	private static final String SPAN_TYPE_PLUGIN = "plugin";
	private boolean is_ShowTitle = false;
	private boolean is_ShowLegend = false;
	private boolean is_ShowTooltip = false;
	private LocaleString name;
	private String titleXAlign = "left";// 标题x轴方向坐标
	private String titleYAlign = "top";// 标题y轴方向坐标
	private boolean is_LegendVertical = false;// 图例是否纵向排列
	private String legendXAlign = "left";// 图例x轴方向坐标
	private String legendYAlign = "top";// 图例y轴方向坐标
	/**
	 * Margins keyed by Position enum name; subclasses read this map through getGrid.
	 */
	private Map<String, String> grid = new HashMap<String, String>();

	/**
	 * Every create, add and clear method for axes, series, graphics and tooltips writes here, and
	 * setData serializes whatever it holds.
	 */
	protected ChartData chartData = new ChartData();
	/**
	 * Filled by setLegendAlign and setLegendPropValue; a later write to the same key replaces the
	 * earlier one.
	 */
	private Map<String, Object> legendData = new HashMap<String, Object>();
	private Map<String, Object> titleData = new HashMap<String, Object>();
	/**
	 * Listeners are called by fireClick in the order added, and duplicates are kept.
	 */
	protected List<ClickListener> clickListeners = new ArrayList<ClickListener>();

	@Override
	public void bindData(BindingContext object) {
		// Base binding runs first, then the current chartData is pushed to the client.
		super.bindData(object);

		// 处理数据赋值
		setData(chartData);
	}

	/**
	 * 刷新
	 */
	@KSMethod
	public void refresh() {
		// Resends the current chartData; needed after series or axes change once the chart is
		// bound.
		this.setData(this.chartData);
	}

	/**
	 * 清空数据
	 */
	@KSMethod
	public void clearData() {
		// Replaces the data holder without sending anything, so the client keeps the old chart
		// until refresh or the next bind.
		this.chartData = new ChartData();
	}

	/**
	 * 是否显示标题
	 * 
	 * @return
	 */
	@SimplePropertyAttribute(name = "ShowTitle")
	@KSMethod
	public boolean isShowTitle() {
		return is_ShowTitle;
	}

	/**
	 * 设置是否显示标题
	 * 
	 * @param isShowTitle
	 */
	@KSMethod
	public void setShowTitle(boolean isShowTitle) {
		this.is_ShowTitle = isShowTitle;
	}

	@SimplePropertyAttribute(name = "ShowLegend")
	@KSMethod
	public boolean isShowLegend() {
		return is_ShowLegend;
	}

	@KSMethod
	public void setShowLegend(boolean isShowLegend) {
		this.is_ShowLegend = isShowLegend;
	}

	@SimplePropertyAttribute(name = "Name")
	@KSMethod
	public LocaleString getName() {
		return name;
	}

	@KSMethod
	public void setName(LocaleString name) {
		this.name = name;
	}

	/**
	 * 设置标题位置
	 * 
	 * @param x
	 * @param y
	 */
	public void setTitleAlign(XAlign x, YAlign y) {
		// Only the enum names are stored, in the fields; unlike setLegendAlign, this writes
		// nothing into a data map.
		this.titleXAlign = x.name();
		this.titleYAlign = y.name();
	}

	/**
	 * 获取标题的x位置
	 * 
	 * @return
	 */
	@KSMethod
	public String getTitleXAlign() {

		return titleXAlign;
	}

	/**
	 * 获取标题的y位置
	 * 
	 * @return
	 */
	@KSMethod
	public String getTitleYAlign() {
		return titleYAlign;
	}

	@SimplePropertyAttribute(name = "LegendVertical")
	@KSMethod
	public boolean isLegendVertical() {
		return is_LegendVertical;
	}

	@KSMethod
	public void setLegendVertical(boolean isLegendVertical) {
		this.is_LegendVertical = isLegendVertical;
	}

	/**
	 * 设置图例位置
	 * 
	 * @param x
	 * @param y
	 */
	public void setLegendAlign(XAlign x, YAlign y) {
		// The names also go into legendData under "x" and "y", so they travel with the other
		// legend properties.
		this.legendData.put("x", x.name());
		this.legendData.put("y", y.name());
		this.legendXAlign = x.name();
		this.legendYAlign = y.name();
	}

	/**
	 * 获取图例的x位置
	 * 
	 * @return
	 */
	@KSMethod
	public String getLegendXAlign() {
		return legendXAlign;
	}

	/**
	 * 获取图例的Y位置
	 * 
	 * @return
	 */
	@KSMethod
	public String getLegendYAlign() {
		return legendYAlign;
	}

	@SimplePropertyAttribute(name = "ShowTooltip")
	@KSMethod
	public boolean isShowTooltip() {
		return is_ShowTooltip;
	}

	@KSMethod
	public void setShowTooltip(boolean isShowTooltip) {
		this.is_ShowTooltip = isShowTooltip;
	}

	/**
	 * 设置上下左右距离大小
	 * 
	 * @param pos
	 * @param value
	 */
	public void setMargin(Position pos, String value) {
		// Setting the same position twice keeps only the last value.
		grid.put(pos.name(), value);
	}

	protected Map<String, String> getGrid() {
		return grid;
	}

	public void setGraphic(List<BaseGraphicType> baseGraphicTypes) {
		chartData.setUseGraphic(baseGraphicTypes);
	}

	public List<BaseGraphicType> getGraphic() {
		return chartData.getUseGraphic();
	}

	/**
	 * 添加图形
	 * @param baseGraphicType
	 */
	public void addGraphic(BaseGraphicType baseGraphicType) {
		// Adds to the list held by chartData, the same list that setGraphic replaces and
		// getGraphic returns.
		chartData.getUseGraphic().add(baseGraphicType);
	}

	/**
	 * 清空图形
	 */
	public void clearGraphic() {
		chartData.getUseGraphic().clear();
	}

	/**
	 * The new axis is registered in chartData before it is returned for further setup.
	 */
	public Axis createXAxis(String name, AxisType type) {
		Axis axis = new Axis();
		axis.setName(name);
		axis.setType(type);
		chartData.addXAxis(axis);
		return axis;
	}

	public Axis createYAxis(String name, AxisType type) {
		Axis axis = new Axis();
		axis.setName(name);
		axis.setType(type);
		chartData.addYAxis(axis);
		return axis;
	}

	public BarSeries createBarSeries(String name) {
		BarSeries series = new BarSeries();
		series.setName(name);
		// Bar series get a visible label by default; line, pie, gauge and custom series are
		// created without one.
		Label label = new Label();
		label.setShow(true);
		series.setLabel(label);
		chartData.addSeries(series);
		return series;
	}

	public LineSeries createLineSeries(String name) {
		LineSeries series = new LineSeries();
		series.setName(name);
		chartData.addSeries(series);
		return series;
	}

	public PieSeries createPieSeries(String name) {
		PieSeries series = new PieSeries();
		series.setName(name);
		chartData.addSeries(series);
		return series;
	}

	protected void setData(ChartData data) {
		// The client proxy is fetched from the view on each call, and the serialized chart goes to
		// the "data" field property of this control.
		IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
		clientViewProxy.setFieldProperty(this.getKey(), "data", toCharData(data));
	}

	protected Map<String, Object> toCharData(ChartData data) {
		// Attaches this chart to the data before its toCharData serialization runs.
		data.setChart(this);
		return data.toCharData();
	}

	/**
	 * 图表点击事件
	 * 
	 * @param param
	 */
	public void chartClick(Map<String, Object> param) {
		log.debug("触发 - > chart点击事件");
		String nameTemp = (String) param.get("name");
		String seriesName = (String) param.get("seriesName");
		// Numeric fields default to 0 when missing or not a Number: a value sent as the string
		// "12" becomes 0.
		Number value = 0;
		Number seriesIndex = 0;
		Number dataIndex = 0;
		if ((param.get("value") instanceof Number)) {
			value = (Number) param.get("value");
		}
		if ((param.get("seriesIndex") instanceof Number)) {
			seriesIndex = (Number) param.get("seriesIndex");
		}
		if ((param.get("dataIndex") instanceof Number)) {
			dataIndex = (Number) param.get("dataIndex");
		}
		// String fields are cast directly, so a non-string value here throws ClassCastException;
		// color and data pass through as raw objects.
		String componentType = (String) param.get("componentType");
		String seriesType = (String) param.get("seriesType");
		Object color = param.get("color");
		Object data = param.get("data");
		ChartClickArgs args = new ChartClickArgs(componentType, seriesType, seriesIndex, dataIndex, color, data);
		fireClick(new ChartClickEvent(this, seriesName, nameTemp, value, args));
	}

	@Override
	public void addClickListener(ClickListener listener) {
		clickListeners.add(listener);
	}
	
	private void fireClick(ChartClickEvent e) {
		// Listeners run in order; one that throws stops the rest, and its error propagates once
		// its span is closed.
		if (clickListeners != null) {
			for (ClickListener l : clickListeners) {
				// Each listener runs inside its own plugin trace span named after its class with a
				// ".click" suffix.
				EntityTraceSpan span = EntityTracer.create("plugin", l.getClass().getName() + ".click");
				Throwable primaryError = null;

				try {
					l.click(e);
				} catch (Throwable clickError) {
					primaryError = clickError;
					throw clickError;
				} finally {
					if (span != null) {
						// When the listener failed, an error from closing the span is attached as
						// suppressed, so the listener's error is the one rethrown.
						if (primaryError != null) {
							try {
								span.close();
							} catch (Throwable closeError) {
								primaryError.addSuppressed(closeError);
							}
						} else {
							span.close();
						}
					}

				}
			}
		}

	}

	/**
	 * 添加子项点击事件，图表不处理
	 */
	@Override
	public void addItemClickListener(ItemClickListener listener) {
	}

	/**
	 * 设置图例的属性值
	 * <pre>
	 * chart.setLegendPropValue("orient", "horizontal");
	 * </pre>
	 * 
	 * @param prop
	 * @param obj
	 */
	public void setLegendPropValue(String prop, Object obj) {
		// Overwrites any earlier value for the key, including the "x" and "y" set by
		// setLegendAlign.
		legendData.put(prop, obj);
	}

	public Map<String, Object> getLegendData() {
		return this.legendData;
	}

	/**
	 * 设置标题的属性值
	 * 
	 * @param prop
	 * @param obj
	 */
	public void setTitlePropValue(String prop, Object obj) {
		titleData.put(prop, obj);
	}

	public Map<String, Object> getTitleData() {
		return this.titleData;
	}

	/**
	 * 设置tooltip的属性对应的值
	 * 
	 * @param key   tooltip的属性
	 * @param value 属性对应的值
	 */
	public void addTooltip(String key, Object value) {
		chartData.addTooltip(key, value);
	}

	/**
	 * 用于动态设置函数路径
	 * 
	 * @param objLists 函数路径信息
	 */
	@SdkInternal
	public void addFuncPath(List<Object> objLists) {
		this.chartData.addFuncPath(objLists);
	}

	public GaugeSeries createGaugeSeries(String name) {
		GaugeSeries series = new GaugeSeries();
		series.setName(name);
		chartData.addSeries(series);
		return series;
	}

	/**
	 * 创建自定义类型的系列
	 * 
	 * @param name
	 */
	public Series createCustomSeries(String name) {
		Series series = new Series();
		series.setName(name);
		chartData.addSeries(series);
		return series;
	}

	/**
	 * 是否合并配置，默认为true
	 */
	private boolean isMerge = true;

	@SdkInternal
	public boolean isMerge() {
		return isMerge;
	}

	@SdkInternal
	public void setMerge(boolean isMerge) {
		this.isMerge = isMerge;
	}

	/**
	 * 自定义属性，空key和null值不会加入
	 */
	private Map<String, Object> properties = new HashMap<String, Object>();

	/**
	 * Returns the live map, so changes made through it skip the checks in addProperty.
	 */
	public Map<String, Object> getProperties() {
		return properties;
	}

	public void addProperty(String key, Object value) {
		// Blank keys and null values are dropped without notice; an existing key is overwritten.
		if (StringUtils.isBlank(key) || value == null)
			return;
		properties.put(key, value);
	}

}
