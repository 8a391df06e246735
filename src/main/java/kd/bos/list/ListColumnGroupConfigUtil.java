package kd.bos.list;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies a user's saved settings of a list column group to the group's children. The group's
 * settings hold its children under "items", each with its "listFieldKey".
 */
final class ListColumnGroupConfigUtil {
	private static final String ITEMS = "items";

	private ListColumnGroupConfigUtil() {
	}

	/**
	 * The user's settings of the children by list field key. The keys are also appended to
	 * userKeys in the user's order. No settings give an empty map.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> getChildItemSetting(List<String> userKeys, Map<String, Object> userSettings) {
		Map<String, Object> childSettings = new HashMap<>();
		if (userSettings == null || !(userSettings.get(ITEMS) instanceof List)) {
			return childSettings;
		}
		for (Object item : (List<Object>) userSettings.get(ITEMS)) {
			if (!(item instanceof Map)) {
				continue;
			}
			Object key = ((Map<String, Object>) item).get(IListColumnConfig.LIST_FIELD_KEY);
			if (key != null) {
				childSettings.put(key.toString(), item);
				userKeys.add(key.toString());
			}
		}
		return childSettings;
	}

	/**
	 * Gives the child group its user settings, if the user has any for it.
	 */
	static void setListColumnGroupSetting(Map<String, Object> childSettings, IListColumnGroupConfig group) {
		setListColumnSetting(childSettings, group);
	}

	/**
	 * Gives the child column its user settings, if the user has any for it.
	 */
	@SuppressWarnings("unchecked")
	static void setListColumnSetting(Map<String, Object> childSettings, IListColumnConfig column) {
		Object setting = childSettings.get(column.getListFieldKey());
		if (setting instanceof Map) {
			column.setUserConfigColumnSettings((Map<String, Object>) setting);
		}
	}
}
