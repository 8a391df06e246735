package kd.bos.form.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds a client call that applies styles: each style item of type T becomes one entry of the
 * argument list.
 */
public abstract class StyleActionBuilder<T> extends ActionBuilder {
	protected List<Map<String, Object>> result = new ArrayList<>();

	/**
	 * Adds the style items; returns this builder.
	 */
	public abstract StyleActionBuilder<T> addAll(List<T> items);

	/**
	 * The style entries added so far.
	 */
	public List<Map<String, Object>> getResult() {
		return result;
	}
}
