/*
 * Defines a list column's metadata contract: caption, width, colours, sort and sequence type, sort
 * and filter flags, and parent container. Its default methods decide whether an entry-level column
 * is hidden. isListColumnHidden combines the column context, black-listed fields, the user's
 * column settings and the visible bit mask read by getListColumnVisible.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.SortType;
import kd.bos.form.CoreSingleOrgContextHelper;
import kd.bos.form.container.Container;
import kd.bos.permission.api.FieldControlRule;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IListColumn extends IListColumnConfig {
	
	String getParentViewKey();

	void setParentViewKey(String parentViewKey);

	SortType getSortType();

	@SdkInternal
	String getOrder();

	@SdkInternal
    void setOrder(String order);
	
	SeqColumnType getSeqColType();

	@SdkInternal
	String getSeqColumnType();

	@SdkInternal
    void setSeqColumnType(String seqColType);
	
	@SdkInternal
	String getClassName();

	void setClassName(String className);

	String getFieldName();

	void setFieldName(String fieldName);

	int getSeq();

	void setSeq(int seq);
	
	boolean isHyperlink();

	void setHyperlink(boolean hyper);

	void setCaption(LocaleString caption);
	
	LocaleString getWidth();

	void setWidth(LocaleString width);
	
	String getForeColor();

	@SdkInternal
	void setForeColor(String foreColor);

	String getBackColor();

	@SdkInternal
	void setBackColor(String backColor);

	int getFontSize();

	@SdkInternal
	void setFontSize(int fontSize);
	
	void setListFieldKey(String listFieldKey);
	
	@SdkInternal
	Map<String, Object> createColumn(MainEntityType mainEntityType);
	
	@SdkInternal
    void addFieldSet(Map<String, ListField> fieldSets, EntityType entityType, boolean hidden, boolean isLookUp, boolean ignoreHide);
	
	@SdkInternal
	void setEntityName(String entityName);

	@SdkInternal
	String getEntityName();
	
	@SdkInternal
    void setEntityCaption(LocaleString entityCaption);

	@SdkInternal
	void setHeaderField(boolean isHeaderField);
	
	@Override
	String toString();

	@SdkInternal
    void setParent(Container parent);

	Container getParent();

	boolean isCanNotRead(FieldControlRule fieldControlRule);
	
	@SdkInternal
	int getColType();

	boolean isColumnOrderAndFilter();

	void setColumnOrderAndFilter(boolean isColumnOrderAndFilter);

	boolean isColumnOrder();

	void setColumnOrder(boolean isColumnOrder);

	boolean isColumnFilter();

	void setColumnFilter(boolean isColumnFilter);

	default boolean isBlankFieldCanOrderAndFilter() {
		return false;
	}

	default void setBlankFieldCanOrderAndFilter(boolean isBlankFieldCanOrderAndFilter) {
	}

	/**
	 * By default this returns a fresh empty list on each call and setBlackFields ignores its
	 * argument. The black-list check in isListColumnHidden therefore only hides fields for
	 * implementations that override both.
	 */
	default List<String> getBlackFields() {
		return new ArrayList<String>();
	}

	@SdkInternal
	default void setBlackFields(List<String> blackFields) {
	}

	@SdkInternal
	default void setContext(ListColumnContext context) {
	}

	/**
	 * isListColumnHidden reads isSingleOrgMode from this context, so implementations that call it
	 * must supply a non-null context.
	 */
	default ListColumnContext getContext() {
		return null;
	}

	@SdkInternal
	default boolean isListColumnHidden(EntityType entityType, boolean isListShowParameter, boolean isLookUp) {
		boolean isEntityEntry = false;
		// The sequence-column type gives the first guess at entry level. A resolved filter field
		// below replaces it with whether the source property's parent is an EntryType.
		if (getSeqColType() == SeqColumnType.EntitySeq) {
			isEntityEntry = true;
		}
		// A black-listed field is matched by the first segment of the list field key; e.g.
		// "org.name" checks "org".
		FilterField filterField = FilterField.create((MainEntityType) entityType, getListFieldKey());

		// 单组织隐藏的字段不需要显示的列表
		if ((this.getContext().isSingleOrgMode() && filterField != null && CoreSingleOrgContextHelper.isNeedHideOrg(filterField))
				|| (getListFieldKey() != null && getBlackFields().contains(getListFieldKey().split("\\.")[0]))) {
			return true;
		}
		if (filterField != null) {
			isEntityEntry = filterField.getSrcFieldProp().getParent() instanceof EntryType;
		}

		Boolean userListColumnsVisible = null;
		Map<String, Object> userConfigColumnSettings = this.getUserConfigColumnSettings();
		if (userConfigColumnSettings != null) {
			// A user setting must hold a "visible" value whose text parses as an int.
			int visibleValue = Integer.parseInt(userConfigColumnSettings.get("visible").toString());
			userListColumnsVisible = getListColumnVisible(isListShowParameter, isLookUp, visibleValue);
		}
		// 列设置默认根据列的visible
		boolean listColumnVisible = getListColumnVisible(isListShowParameter, isLookUp, this.getVisible());

		// Reduces to this: a non-entry column is never hidden here. An entry column is hidden when
		// the user's visible bit is off, or, with no user setting, when its own visible bit is
		// off.
		return (userListColumnsVisible == null || !userListColumnsVisible || !isEntityEntry) && isEntityEntry
				&& (userListColumnsVisible != null || !isEntityEntry || !listColumnVisible);
	}

	/**
	 * Picks one bit of visibleValue: bit 3 for non-list parameters, bit 1 for lookup lists, bit 0
	 * for plain lists, then shifts it down to 0 or 1. E.g. 9 (binary 1001) is visible in a plain
	 * list (9&1=1), hidden in a lookup (9&2=0) and visible otherwise (9&8=8, 8>>3=1).
	 */
	default boolean getListColumnVisible(boolean isListShowParameter, boolean isLookUp, int visibleValue) {
		int mask;
		int shift;
		if (isListShowParameter == false) {
			mask = 8;
			shift = 3;
		} else {
			mask = isLookUp ? 2 : 1;
			shift = 1;
		}
		int ret = visibleValue & mask;
		int bitVisibile = ret > shift ? ret >> shift : ret;
		return bitVisibile == 1 ? true : false;
	}
	
	default Map<String, String> getColumnServiceContext() {
		return null;
	}
}
