package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * The data of a chart (axes, series, tooltip options, graphic elements) and its conversion into the option map the client draws.
 */
@SdkPublic
public class ChartData {

	private final List<Axis> xAxis = new ArrayList<>();

	private final List<Axis> yAxis = new ArrayList<>();

	private final List<Series> series = new ArrayList<>();

	private final Map<String, Object> tooltip = new LinkedHashMap<>();

	private final List<Object> funcPaths = new ArrayList<>();

	private List<BaseGraphicType> useGraphic = new ArrayList<>();

	private Chart chart;

	/**
	 * The chart whose settings (title, legend, margins, merge flag, properties) go with the data.
	 */
	public void setChart(Chart chart) {
		this.chart = chart;
	}

	public void addXAxis(Axis axis) {
		xAxis.add(axis);
	}

	public void addYAxis(Axis axis) {
		yAxis.add(axis);
	}

	public void addSeries(Series s) {
		series.add(s);
	}

	public void addTooltip(String key, Object value) {
		tooltip.put(key, value);
	}

	public void addFuncPath(List<Object> paths) {
		if (paths != null) {
			funcPaths.addAll(paths);
		}
	}

	/**
	 * The graphic elements; the live list.
	 */
	public List<BaseGraphicType> getUseGraphic() {
		return useGraphic;
	}

	public void setUseGraphic(List<BaseGraphicType> useGraphic) {
		this.useGraphic = useGraphic == null ? new ArrayList<>() : useGraphic;
	}

	/**
	 * The option map the client draws: title, legend, tooltip, grid margins, axes, series,
	 * graphic elements, function paths, the merge flag and the chart's own properties.
	 */
	public Map<String, Object> toCharData() {
		Map<String, Object> option = new LinkedHashMap<>();
		if (chart != null) {
			Map<String, Object> title = new LinkedHashMap<>();
			title.put("show", chart.isShowTitle());
			title.put("text", chart.getName() == null ? "" : chart.getName().toString());
			title.put("x", chart.getTitleXAlign());
			title.put("y", chart.getTitleYAlign());
			title.putAll(chart.getTitleData());
			option.put("title", title);
			Map<String, Object> legend = new LinkedHashMap<>();
			legend.put("show", chart.isShowLegend());
			legend.put("orient", chart.isLegendVertical() ? "vertical" : "horizontal");
			legend.put("x", chart.getLegendXAlign());
			legend.put("y", chart.getLegendYAlign());
			legend.putAll(chart.getLegendData());
			option.put("legend", legend);
		}
		Map<String, Object> tip = new LinkedHashMap<>();
		if (chart != null) {
			tip.put("show", chart.isShowTooltip());
		}
		tip.putAll(tooltip);
		option.put("tooltip", tip);
		if (chart != null && !chart.getGrid().isEmpty()) {
			option.put("grid", new LinkedHashMap<>(chart.getGrid()));
		}
		List<Object> xs = new ArrayList<>(xAxis.size());
		for (Axis axis : xAxis) {
			xs.add(axis.toMap());
		}
		option.put("xAxis", xs);
		List<Object> ys = new ArrayList<>(yAxis.size());
		for (Axis axis : yAxis) {
			ys.add(axis.toMap());
		}
		option.put("yAxis", ys);
		List<Object> ss = new ArrayList<>(series.size());
		for (Series s : series) {
			ss.add(s.toMap());
		}
		option.put("series", ss);
		if (!useGraphic.isEmpty()) {
			List<Object> gs = new ArrayList<>(useGraphic.size());
			for (BaseGraphicType g : useGraphic) {
				gs.add(g.toMap());
			}
			option.put("graphic", gs);
		}
		if (!funcPaths.isEmpty()) {
			option.put("funcPath", new ArrayList<>(funcPaths));
		}
		if (chart != null) {
			option.put("merge", chart.isMerge());
			option.putAll(chart.getProperties());
		}
		return option;
	}
}
