package kd.bos.form;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.OrgProp;

/**
 * Helpers for accounts that run with a single organization, where organization fields carry no
 * information and are hidden.
 */
public class CoreSingleOrgContextHelper {

	private CoreSingleOrgContextHelper() {
	}

	/**
	 * Whether the filter field is an organization field (or a field of one, such as its name),
	 * which single-organization mode hides.
	 */
	public static boolean isNeedHideOrg(FilterField filterField) {
		if (filterField == null) {
			return false;
		}
		IDataEntityProperty prop = filterField.getSrcFieldProp();
		IDataEntityProperty parent = filterField.getLatestParent();
		return prop instanceof OrgProp || parent instanceof OrgProp;
	}
}
