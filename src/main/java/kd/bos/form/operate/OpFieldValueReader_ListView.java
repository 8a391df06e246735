package kd.bos.form.operate;

import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;

/**
 * Reads operation values of a list page. The entity is the bill shown by the list; the main
 * organization and bill number of a row are read from the stored record with that primary key.
 */
class OpFieldValueReader_ListView extends OpFieldValueReader_FormView {
	private MainEntityType entityType;
	private String billNoFieldKey;
	private String mainOrgFieldKey;

	public OpFieldValueReader_ListView(IFormView view) {
		super(view);
		String billFormId = ((IListView) view).getBillFormId();
		if (StringUtils.isNotBlank(billFormId)) {
			this.entityType = EntityMetadataCache.getDataEntityType(billFormId);
		}
		if (entityType != null) {
			this.entityNumber = entityType.getName();
			this.mainOrgFieldKey = entityType.getMainOrg();
			if (entityType instanceof BasedataEntityType) {
				this.billNoFieldKey = ((BasedataEntityType) entityType).getNumberProperty();
			} else if (entityType instanceof BillEntityType) {
				this.billNoFieldKey = ((BillEntityType) entityType).getBillNo();
			}
		}
	}

	private DynamicObject load(Object pkValue) {
		if (pkValue == null || entityType == null) {
			return null;
		}
		Map<Object, DynamicObject> rows = BusinessDataReader.loadFromCache(new Object[] { pkValue }, entityType);
		return rows.get(pkValue);
	}

	/**
	 * The primary key of the row's main organization, or 0 when the entity has no main
	 * organization field or the row has none.
	 */
	@Override
	public long getMainOrg(Object pkValue) {
		if (StringUtils.isBlank(mainOrgFieldKey)) {
			return 0L;
		}
		DynamicObject row = load(pkValue);
		if (row == null) {
			return 0L;
		}
		Object org = row.get(mainOrgFieldKey);
		if (org instanceof DynamicObject) {
			Object orgPk = ((DynamicObject) org).getPkValue();
			return orgPk == null ? 0L : Long.parseLong(orgPk.toString());
		}
		return org == null ? 0L : Long.parseLong(org.toString());
	}

	/**
	 * The bill number (or base data number) of the row, or null.
	 */
	@Override
	public String getBillNo(Object pkValue) {
		if (StringUtils.isBlank(billNoFieldKey)) {
			return null;
		}
		DynamicObject row = load(pkValue);
		return row == null ? null : row.getString(billNoFieldKey);
	}
}
