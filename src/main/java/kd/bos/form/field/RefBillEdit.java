package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.IRefBillField;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CoreShowFormHelper;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * The editor of a field that refers to a bill of another form. Its list of selectable bills is
 * the referenced bill's list, limited to the org chosen in the field's org field when it has
 * one.
 */
public class RefBillEdit extends FieldEdit {

	/**
	 * The list of bills the field offers, with its filters; null when the field has no property
	 * or no referenced bill.
	 *
	 * @param sourceMethod the control method that asks for the list ("click", "setItemByNumber")
	 */
	public ListShowParameter getListShowParameter(String sourceMethod) {
		if (!(getProperty() instanceof IRefBillField)) {
			return null;
		}
		IRefBillField prop = (IRefBillField) getProperty();
		String billEntityId = prop.getBillEntityId();
		if (StringUtils.isBlank(billEntityId)) {
			return null;
		}
		ListShowParameter para = CoreShowFormHelper.createShowListForm(billEntityId, false);
		if (para == null) {
			return null;
		}
		Object current = getModel().getValue(getFieldKey());
		if (current instanceof DynamicObject) {
			para.setSelectedRow(((DynamicObject) current).getPkValue());
		}
		CloseCallBack closeCallBack = new CloseCallBack();
		closeCallBack.setControlKey(getKey());
		para.setCloseCallBack(closeCallBack);
		para.setListFilterParameter(new ListFilterParameter(getOrgFilters(prop, billEntityId), null));
		return para;
	}

	/**
	 * An "org = chosen org" filter on the referenced bill's main org field, when the field has an
	 * org field with a value and the bill has a main org.
	 */
	private List<QFilter> getOrgFilters(IRefBillField prop, String billEntityId) {
		List<QFilter> filters = new ArrayList<>();
		if (StringUtils.isBlank(prop.getOrgProp())) {
			return filters;
		}
		Object org = getModel().getValue(prop.getOrgProp());
		if (!(org instanceof DynamicObject)) {
			return filters;
		}
		MainEntityType billType = EntityMetadataCache.getDataEntityType(billEntityId);
		if (billType == null || StringUtils.isBlank(billType.getMainOrg())) {
			return filters;
		}
		filters.add(new QFilter(billType.getMainOrg(), "=", ((DynamicObject) org).getPkValue()));
		return filters;
	}
}
