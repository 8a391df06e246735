/*
 * Describes a list column's configurable display settings (caption, text alignment, visible bit
 * mask and fixed state) and how a user's saved settings override them. The getUser* defaults read
 * the map from getUserConfigColumnSettings when it is non-null and fall back to the column's own
 * values otherwise. getFactoryConfigColumnSetting packs the column's own values into a map under
 * the key constants, and getListColumnConfigMap packs the user-effective ones.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.sdk.annotation.SdkInternal;

public interface IListColumnConfig {
	
	/**
	 * Keys of the column settings maps; the user settings map is read with the same keys.
	 */
	String TEXT_ALIGN = "textAlign";
	String CONSTANT_VISIBLE = "visible";
	String LIST_FIELD_KEY = "listFieldKey";
	String CONSTANT_CAPTION = "caption";
	String CLASS = "class";
	String IS_HEADER_FIELD = "isHeaderField";
	String FIXED = "fixed";
	String ENTITY_CAPTION = "entityCaption";
	
	String getListFieldKey();
	
	LocaleString getCaption();
	
	/**
	 * A user map, when present, must hold the key, because its value is converted with toString;
	 * the same holds for visible and fixed below.
	 */
	default String getUserTextAlign() {
		if (getUserConfigColumnSettings() == null) {
			return getTextAlign();
		}
		return getUserConfigColumnSettings().get(TEXT_ALIGN).toString();
	}

	default int getUserVisible() {
		if (getUserConfigColumnSettings() == null) {
			return getVisible();
		}
		// Visible is parsed from the value's text, so a stored "9" and a stored 9 both give the
		// bit mask 9.
		return Integer.parseInt(getUserConfigColumnSettings().get(CONSTANT_VISIBLE).toString());
	}
	
	default boolean getUserFixed() {
		if (getUserConfigColumnSettings() == null) {
			return isFixed();
		}
		// Any text other than "true", ignoring case, reads as not fixed.
		return Boolean.parseBoolean(getUserConfigColumnSettings().get(FIXED).toString());
	}

	@SdkInternal
	void setTextAlign(String textAlign);

	String getTextAlign();

	void setVisible(int visible);

	int getVisible();
	
	void setFixed(boolean fixed);
	
	boolean isFixed();
	
	@SdkInternal
    void setUserConfigColumnSettings(Map<String, Object> userConfigColumnsSetting);

	Map<String, Object> getUserConfigColumnSettings();

	//默认实现
	default List<Map<String, Object>> getSortSetting(MainEntityType mainEntityType){
		return new ArrayList<Map<String, Object>>(0);
	}
	
	/**
	 * Builds the factory defaults from the column's own values, ignoring any user settings. CLASS
	 * holds the runtime Class object, not its name, and a missing entity caption becomes an empty
	 * string.
	 */
	default Map<String, Object> getFactoryConfigColumnSetting() {
		Map<String, Object> listColumnMap = new HashMap<String, Object>(16);
		listColumnMap.put(LIST_FIELD_KEY, getListFieldKey());
		listColumnMap.put(CONSTANT_CAPTION, getCaption().toString());
		listColumnMap.put(TEXT_ALIGN, getTextAlign());
		listColumnMap.put(CONSTANT_VISIBLE, getVisible());
		listColumnMap.put(FIXED, isFixed());
		listColumnMap.put(CLASS, getClass());
		listColumnMap.put(IS_HEADER_FIELD, isHeaderField());
		listColumnMap.put(ENTITY_CAPTION, getEntityCaption()!=null?getEntityCaption().getLocaleValue():"");
		return listColumnMap;
	}

	@SdkInternal
	boolean isHeaderField();

	@SdkInternal
	LocaleString getEntityCaption();

	@Deprecated
	@SdkInternal
	default Map<String, Object> getListColumnConfigMap() {
		Map<String, Object> listColumnMap = new HashMap<String, Object>();
		listColumnMap.put(LIST_FIELD_KEY, getListFieldKey());
		listColumnMap.put(CONSTANT_CAPTION, getCaption().toString());
		listColumnMap.put(TEXT_ALIGN, getUserTextAlign());
		listColumnMap.put(CONSTANT_VISIBLE, getUserVisible());
		listColumnMap.put(FIXED, getUserFixed());
		listColumnMap.put(CLASS, getClass());
		listColumnMap.put(IS_HEADER_FIELD, isHeaderField());
		listColumnMap.put(ENTITY_CAPTION, getEntityCaption()!=null?getEntityCaption().getLocaleValue():"");
		return listColumnMap;
	}

	/**
	 * Builds the same map as the deprecated overload, with user overrides applied; this default
	 * does not use the entity type.
	 */
	default Map<String, Object> getListColumnConfigMap(MainEntityType mainEntityType){
	    Map<String, Object> listColumnMap = new HashMap<String, Object>();
        listColumnMap.put(LIST_FIELD_KEY, getListFieldKey());
        listColumnMap.put(CONSTANT_CAPTION, getCaption().toString());
        listColumnMap.put(TEXT_ALIGN, getUserTextAlign());
        listColumnMap.put(CONSTANT_VISIBLE, getUserVisible());
        listColumnMap.put(FIXED, getUserFixed());
        listColumnMap.put(CLASS, getClass());
        listColumnMap.put(IS_HEADER_FIELD, isHeaderField());
        listColumnMap.put(ENTITY_CAPTION, getEntityCaption()!=null?getEntityCaption().getLocaleValue():"");
        return listColumnMap;
	}
}
