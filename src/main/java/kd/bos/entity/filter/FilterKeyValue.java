package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One entry of a filter row: a key (FieldName, Compare, Value...) and its values, which are kept
 * as a JSON array so that they survive serialization with their types.
 */
public class FilterKeyValue {

	private String key;
	private String value;

	public FilterKeyValue() {
	}

	public FilterKeyValue(String key, List<Object> values) {
		this.key = key;
		setValues(values);
	}

	@SimplePropertyAttribute(name = "Key")
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/** The values as a JSON array that names their types, e.g. [new Date(1700000000000),5L]. */
	@SimplePropertyAttribute(name = "Value")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** The values; empty when none are stored. */
	public List<Object> getValues() {
		if (value == null || value.isEmpty()) {
			return new ArrayList<>();
		}
		List<Object> values = JSON.parseArray(value, Object.class);
		return values == null ? new ArrayList<>() : new ArrayList<>(values);
	}

	public void setValues(List<Object> values) {
		this.value = values == null ? null : JSON.toJSONString(values, SerializerFeature.WriteClassName);
	}
}
