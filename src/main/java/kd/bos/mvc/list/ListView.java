package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.helper.BaseDataSearchHelper;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.service.ServiceFactory;

/**
 * The view of an open list: the records of its bill (or base data) form, read from the data
 * store with the list's filters (the list filter parameter's filters, the link-query primary
 * keys, the search text and, in a lookup list, the user's data rule), and the rows selected: those the client posted for the list control "billlistap" (their
 * primary keys), or else those preset by the show parameter. {@link #loadData} sends the rows to
 * the list control as {@code setListData(rows, selectedPks)}; {@link #ok} is the list's OK.
 */
public class ListView extends FormView implements IListView {

	private ListSelectedRowCollection currentRows;

	private ListFilterModel filterModel;

	private ListShowParameter getListShowParameter() {
		return (ListShowParameter) getFormShowParameter();
	}

	@Override
	public String getBillFormId() {
		return getListShowParameter().getBillFormId();
	}

	/**
	 * The rows the list holds; read from the store on first use.
	 */
	@Override
	public ListSelectedRowCollection getCurrentListAllRowCollection() {
		if (currentRows == null) {
			currentRows = queryRows();
		}
		return currentRows;
	}

	/**
	 * The rows selected in the list: the list's rows whose primary keys the client posted for the
	 * list control, or else those the show parameter preset.
	 */
	public ListSelectedRowCollection getSelectedRows() {
		Object posted = getClientProxy().getViewState(ListShowParameter.BILLLISTID);
		if (!(posted instanceof Collection)) {
			return getListShowParameter().getListSelectedRowCollection();
		}
		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		for (ListSelectedRow row : getCurrentListAllRowCollection()) {
			String pk = String.valueOf(row.getPrimaryKeyValue());
			if (((Collection<?>) posted).stream().anyMatch(p -> pk.equals(String.valueOf(p)))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * The list's OK: hands the selected rows to the parent and closes the list.
	 */
	public void ok() {
		returnDataToParent(getSelectedRows());
		close();
	}

	/**
	 * The filters of the list: those of the list filter parameter, the link-query keys, the
	 * search text that opened it (custom params "searchValueMap" and "searchFields") and, in a
	 * lookup list, the user's data rule.
	 */
	@SuppressWarnings("unchecked")
	public List<QFilter> getListFilters() {
		ListShowParameter parameter = getListShowParameter();
		List<QFilter> filters = new ArrayList<>();
		ListFilterParameter filterParameter = parameter.getListFilterParameter();
		if (filterParameter != null && filterParameter.getQFilters() != null) {
			filters.addAll(filterParameter.getQFilters());
		}
		QFilter linkFilter = parameter.getLinkQueryPkIdCollection().toQFilter();
		if (linkFilter != null) {
			filters.add(linkFilter);
		}
		Map<String, List<Object>> searchValues = (Map<String, List<Object>>) parameter.getCustomParam("searchValueMap");
		List<String> searchFields = (List<String>) parameter.getCustomParam("searchFields");
		if (searchValues != null && searchFields != null) {
			for (List<Object> values : searchValues.values()) {
				for (Object value : values) {
					QFilter search = BaseDataSearchHelper.getSearchFilter(String.valueOf(value), searchFields, getListEntityId());
					if (search != null) {
						filters.add(search);
					}
				}
			}
		}
		if (parameter.isLookUp()) {
			Map<String, Object> ruleParams = new HashMap<>();
			ruleParams.put("isLookUp", true);
			ruleParams.putAll(parameter.getCustomParams());
			QFilter rule = ((ICorePermissionService) ServiceFactory.getService(ICorePermissionService.class))
					.getDataPermWithOrg(RequestContext.get().getCurrUserId(), parameter.getAppId(), getListEntityId(), ruleParams);
			if (rule != null) {
				filters.add(rule);
			}
		}
		return filters;
	}

	/**
	 * The filter model of the list: the filter schemes of its bill form (F7 ones in lookup mode).
	 */
	public ListFilterModel getFilterModel() {
		if (filterModel == null) {
			filterModel = new ListFilterModel(getBillFormId(), getListEntityId(), getListShowParameter().isLookUp());
		}
		return filterModel;
	}

	private String getListEntityId() {
		String billFormId = getBillFormId();
		if (StringUtils.isBlank(billFormId)) {
			return null;
		}
		String entityId = kd.bos.form.FormMetadataCache.getFormConfig(billFormId).getEntityTypeId();
		return StringUtils.isBlank(entityId) ? billFormId : entityId;
	}

	private ListSelectedRowCollection queryRows() {
		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		String entityId = getListEntityId();
		MainEntityType type = entityId == null ? null : EntityMetadataCache.getDataEntityType(entityId);
		if (type == null) {
			return rows;
		}
		String pk = type.getPrimaryKey().getName();
		String number = null;
		String name = null;
		if (type instanceof BasedataEntityType) {
			number = ((BasedataEntityType) type).getNumberProperty();
			name = ((BasedataEntityType) type).getNameProperty();
		} else if (type instanceof BillEntityType) {
			number = ((BillEntityType) type).getBillNo();
		}
		StringBuilder fields = new StringBuilder(pk);
		if (StringUtils.isNotBlank(number)) {
			fields.append(',').append(number);
		}
		if (StringUtils.isNotBlank(name)) {
			fields.append(',').append(name);
		}
		DynamicObjectCollection objs = ORM.create().query(entityId, fields.toString(),
				getListFilters().toArray(new QFilter[0]), pk);
		for (DynamicObject obj : objs) {
			ListSelectedRow row = new ListSelectedRow(obj.get(pk), false);
			if (StringUtils.isNotBlank(number) && obj.get(number) != null) {
				row.setNumber(obj.get(number).toString());
			}
			if (StringUtils.isNotBlank(name) && obj.get(name) != null) {
				row.setName(obj.get(name).toString());
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Loads the form as any view, then reads the list's rows and sends them, with the primary
	 * keys of the selected rows, to the list control.
	 */
	@Override
	public void loadData() {
		super.loadData();
		currentRows = queryRows();
		List<Map<String, Object>> rows = new ArrayList<>(currentRows.size());
		for (ListSelectedRow row : currentRows) {
			Map<String, Object> map = new LinkedHashMap<>();
			map.put("pk", row.getPrimaryKeyValue());
			map.put("number", row.getNumber());
			if (row.getName() != null) {
				map.put("name", row.getName());
			}
			rows.add(map);
		}
		List<Object> selected = new ArrayList<>();
		for (ListSelectedRow row : getSelectedRows()) {
			selected.add(row.getPrimaryKeyValue());
		}
		getClientProxy().invokeControlMethod(ListShowParameter.BILLLISTID, "setListData", rows, selected);
	}
}
