package kd.bos.form.flex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Flex editor metadata for some cells of a grid, collected while the grid binds its rows and
 * sent to the client in one call: a key (for example "flexKey_row") to the editor metadata.
 */
public class PartialFlexMeta {

	private final Map<String, Object> flexMeta = new LinkedHashMap<>();

	/**
	 * The collected metadata (live map).
	 */
	public Map<String, Object> getFlexMeta() {
		return flexMeta;
	}
}
