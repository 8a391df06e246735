package kd.bos.form.field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CoreShowFormHelper;
import kd.bos.form.IMobileView;
import kd.bos.list.ListShowParameter;

/**
 * The editor of a multi-basedata field: its value is a collection of link rows, each of which
 * references one basedata record through the field's reference property. The F7 list always
 * allows several rows, and the bound value lists every referenced record.
 */
public class MulBasedataEdit extends BasedataEdit {

	/**
	 * The basedata property of the link rows, or null.
	 */
	protected BasedataProp getRefBaseProp() {
		IDataEntityProperty property = getProperty();
		if (property instanceof MulBasedataProp) {
			IDataEntityProperty ref = ((MulBasedataProp) property).getRefBaseProp();
			return ref instanceof BasedataProp ? (BasedataProp) ref : null;
		}
		return null;
	}

	@Override
	protected String getBaseEntityId() {
		IDataEntityProperty property = getProperty();
		return property instanceof MulBasedataProp ? ((MulBasedataProp) property).getBaseEntityId() : null;
	}

	/**
	 * The referenced records of the value (link rows), in order.
	 */
	private List<DynamicObject> getReferencedRecords(Object value) {
		List<DynamicObject> records = new ArrayList<>();
		BasedataProp refProp = getRefBaseProp();
		if (!(value instanceof Collection) || refProp == null) {
			return records;
		}
		for (Object row : (Collection<?>) value) {
			Object ref = row instanceof DynamicObject ? refProp.getValue(row) : null;
			if (ref instanceof DynamicObject) {
				records.add((DynamicObject) ref);
			}
		}
		return records;
	}

	/**
	 * The primary keys of all referenced records.
	 */
	@Override
	protected Object[] getPkIds() {
		List<Object> pks = new ArrayList<>();
		for (DynamicObject record : getReferencedRecords(getDataModel().getValue(getProperty().getName()))) {
			pks.add(record.getPkValue());
		}
		return pks.toArray(new Object[0]);
	}

	/**
	 * The primary key of the first record referenced in the row, or null.
	 */
	@Override
	protected Object getPkId(int rowIndex) {
		List<DynamicObject> records = getReferencedRecords(getDataModel().getValue(getProperty().getName(), rowIndex));
		return records.isEmpty() ? null : records.get(0).getPkValue();
	}

	/**
	 * One binding value of the reference property per referenced record.
	 */
	@Override
	protected Object getBindingBasedataValue(Object v) {
		BasedataProp refProp = getRefBaseProp();
		List<Object> values = new ArrayList<>();
		if (refProp == null) {
			return values;
		}
		for (DynamicObject record : getReferencedRecords(v)) {
			values.add(refProp.getBindingBasedataValue(record, getDisplayProp()));
		}
		return values;
	}

	/**
	 * The multi-select list of the referenced basedata, with the current records selected, the
	 * field's filters, and the before-F7 listeners applied; null when the field has no
	 * reference, no entity or a listener cancels.
	 */
	@Override
	protected ListShowParameter createAndSetListShowParameter(String sourceMethod) {
		BasedataProp refProp = getRefBaseProp();
		if (refProp == null) {
			return null;
		}
		String entityId = getBaseEntityId();
		if (StringUtils.isBlank(entityId)) {
			getView().showTipNotification(getItemTypeName());
			return null;
		}
		ListShowParameter para;
		if (getView() instanceof IMobileView) {
			para = createShowMobileListForm(refProp);
		} else if (StringUtils.isNotBlank(refProp.getLayoutId())) {
			para = CoreShowFormHelper.createShowListForm(refProp.getLayoutId(), true);
		} else {
			para = CoreShowFormHelper.createShowListForm(entityId, true);
		}
		if (para == null) {
			return null;
		}
		para.setMultiSelect(true);
		para.setSelectedRows(getPkIds());
		para.setShowApproved(true);
		para.setShowUsed(isShowUsed());
		setParamUseOrgId(para, (MulBasedataProp) getProperty());
		setVersionControlDate(para);
		CloseCallBack closeCallBack = new CloseCallBack();
		closeCallBack.setControlKey(getKey());
		para.setCloseCallBack(closeCallBack);
		addFilter(para);
		para.setShowFrequent(isShowFrequent());
		if (!triggerBeforeF7(para, sourceMethod)) {
			return null;
		}
		if (getSearchFilter() != null) {
			para.getListFilterParameter().getQFilters().add(getSearchFilter());
		}
		para.setHasRight(true);
		return para;
	}
}
