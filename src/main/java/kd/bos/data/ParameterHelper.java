package kd.bos.data;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ShowColumn;

/**
 * Bill parameters and user list options, held in process: an entity's bill parameters and a
 * user's list options of a list form are created with their defaults on first read and then
 * kept, so changes made to them stay.
 */
public class ParameterHelper {

	private static final Map<String, BillParam> BILL_PARAMS = new ConcurrentHashMap<>();

	private static final Map<String, Map<String, Object>> LIST_OPTIONS = new ConcurrentHashMap<>();

	private ParameterHelper() {
	}

	/**
	 * The bill parameters of the entity.
	 */
	public static BillParam getBillParam(String entityNumber) {
		return BILL_PARAMS.computeIfAbsent(entityNumber, k -> new BillParam());
	}

	/**
	 * The list options of the user for the bill's list (read through the list user option form,
	 * optionally for one option template).
	 */
	public static Map<String, Object> getListOptions(long userId, String billFormId, String listUserOptionFormId,
			String templateId) {
		String key = userId + "." + billFormId + "." + listUserOptionFormId + "." + templateId;
		return LIST_OPTIONS.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
	}

	/**
	 * Adds a column to the lookup list and its field to the searched fields (both at the end),
	 * unless already there.
	 */
	public static void addItem(FuzzySearch fuzzySearch, String id, String caption, float width, boolean visible) {
		addItem(fuzzySearch, id, caption, width, fuzzySearch.getSearchFields().size(),
				fuzzySearch.getComboListFields().size(), visible);
	}

	/**
	 * Adds a column to the lookup list at comboListIndex (negative or past the end: at the end)
	 * and its field to the searched fields at searchFieldIndex (negative: not searched). A column
	 * or field already there is not added again.
	 */
	public static void addItem(FuzzySearch fuzzySearch, String id, String caption, float width, int searchFieldIndex,
			int comboListIndex, boolean visible) {
		List<ShowColumn> columns = fuzzySearch.getComboListFields();
		boolean present = false;
		for (ShowColumn column : columns) {
			if (column.getId() != null && column.getId().equals(id)) {
				present = true;
				break;
			}
		}
		if (!present) {
			ShowColumn column = new ShowColumn(id, caption, width, visible);
			if (comboListIndex < 0 || comboListIndex > columns.size()) {
				columns.add(column);
			} else {
				columns.add(comboListIndex, column);
			}
		}
		List<String> searchFields = fuzzySearch.getSearchFields();
		if (searchFieldIndex >= 0 && !searchFields.contains(id)) {
			searchFields.add(Math.min(searchFieldIndex, searchFields.size()), id);
		}
	}
}
