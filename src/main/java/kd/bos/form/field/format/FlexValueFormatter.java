package kd.bos.form.field.format;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.flex.FlexValueFormatUtils;

/**
 * Formats the flex values of grid rows for display, and keeps the texts of rows already
 * formatted: a grid formats its rows batch by batch ({@link #preLoadFlexValueToCache}) before it
 * binds them, and each cell then takes its text from the cache ({@link #getDisplayValue}).
 */
public class FlexValueFormatter {

	/**
	 * Flex property name to the texts of the rows formatted so far (by row identity).
	 */
	private final Map<String, Map<DynamicObject, Object>> cache = new HashMap<>();

	/**
	 * Formats the flex values of the rows for each of the flex properties and keeps the texts.
	 */
	public void preLoadFlexValueToCache(List<FlexProp> flexProps, List<DynamicObject> dataEntities) {
		if (flexProps == null || dataEntities == null) {
			return;
		}
		for (FlexProp flexProp : flexProps) {
			Map<DynamicObject, Object> texts = cache.computeIfAbsent(flexProp.getName(), k -> new IdentityHashMap<>());
			for (DynamicObject row : dataEntities) {
				if (row != null && !texts.containsKey(row)) {
					texts.put(row, format(flexProp, row));
				}
			}
		}
	}

	/**
	 * The display text of the row's flex value: from the cache when the row was preloaded,
	 * otherwise formatted now (and kept).
	 */
	public Object getDisplayValue(FlexProp flexProp, DynamicObject row) {
		Map<DynamicObject, Object> texts = cache.computeIfAbsent(flexProp.getName(), k -> new IdentityHashMap<>());
		if (!texts.containsKey(row)) {
			texts.put(row, format(flexProp, row));
		}
		return texts.get(row);
	}

	private Object format(FlexProp flexProp, DynamicObject row) {
		return FlexValueFormatUtils.getListDisplayValue(row, flexProp, flexProp.getBasePropertyKey());
	}
}
