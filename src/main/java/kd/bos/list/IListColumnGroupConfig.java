/*
 * Turns a list column group into nested maps, where each child adds its own map to the "items"
 * list of its parent, so groups inside groups give nested "items". The plain variant and the
 * factory-setting variant start from the parent interface's result and attach the children's maps.
 * The entity-type variant also pushes the user's saved settings down to each child, reorders the
 * children by a merged user and designer key order, and copies the user's group settings into the
 * group's own map.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.utils.SortUtil;
import kd.sdk.annotation.SdkInternal;

/**
 * 列表分组列设置
 * 
 *
 */
public interface IListColumnGroupConfig extends IListColumnConfig {

    /**
     * 获取子元素分组设置
     * @return List
     */
    List<IListColumnConfig> getListColumnConfigList();

	@Override
	@SdkInternal
	default Map<String, Object> getListColumnConfigMap() {
		// Group children recurse through this same method, so the depth of the map follows the
		// depth of the groups.
		Map<String, Object> listColumnMap = IListColumnConfig.super.getListColumnConfigMap();
        List<Map<String, Object>> itemsMap = new ArrayList<>(10);
        for (IListColumnConfig item : getListColumnConfigList()) {
            if (item instanceof IListColumnGroupConfig) {
                IListColumnGroupConfig listColumnGroupConfig = (IListColumnGroupConfig)item;
                itemsMap.add(listColumnGroupConfig.getListColumnConfigMap());
            } else {
                IListColumnConfig listColumnConfig = (IListColumnConfig)item;
                itemsMap.add(listColumnConfig.getListColumnConfigMap());
            }
        }
        listColumnMap.put("items", itemsMap);
		return listColumnMap;
	};
	
	@Override
	@SdkInternal
	default Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
		Map<String, Object> listColumnMap = IListColumnConfig.super.getListColumnConfigMap(entityType);
        List<String> userListColumnKeys = new ArrayList<>(10);
        // userListColumnKeys starts empty; after this call it is the user order passed to the sort
        // below, while childItemSetting holds the per-child user settings.
        Map<String, Object> childItemSetting = ListColumnGroupConfigUtil.getChildItemSetting(userListColumnKeys, getUserConfigColumnSettings());
        List<Map<String, Object>> itemsMap = new ArrayList<>(10);
        for (IListColumnConfig item : getListColumnConfigList()) {
            if (item instanceof IListColumnGroupConfig) {
                IListColumnGroupConfig listColumnGroupConfig = (IListColumnGroupConfig)item;
                // The user settings go onto the child before its map is built; if the order were
                // reversed, the map would not show them.
                ListColumnGroupConfigUtil.setListColumnGroupSetting(childItemSetting, listColumnGroupConfig);
                itemsMap.add(listColumnGroupConfig.getListColumnConfigMap(entityType));
            } else {
                IListColumnConfig listColumnConfig = (IListColumnConfig)item;
                ListColumnGroupConfigUtil.setListColumnSetting(childItemSetting, listColumnConfig);
                itemsMap.add(listColumnConfig.getListColumnConfigMap(entityType));
            }
        }
        List<String> designListColumnKeys = new ArrayList<>(10);
        for (Map<String, Object> item : itemsMap) {
            // Every child map needs a "listFieldKey" entry, because a missing one throws
            // NullPointerException at toString.
            designListColumnKeys.add(item.get("listFieldKey").toString());
        }
        // 将用户的配置元素和设计器配置元素进行排序
        List<String> sortListColumnKeys = SortUtil.sortListByKeys(userListColumnKeys, designListColumnKeys);
        for (Map<String, Object> item : itemsMap) {
            String key = item.get("listFieldKey").toString();
            // A child's seq is its index in the merged order, and blank or unranked keys get -1.
            // Example: merged order [b, a] with children a, b, c gives a=1, b=0, c=-1, so the sort
            // puts c, b, a.
            if (StringUtils.isNotBlank(key) && sortListColumnKeys.contains(key)) {
                item.put("seq", sortListColumnKeys.indexOf(key));
            } else {
                item.put("seq", -1);
            }
        }
        List<Map<String, Object>> newControlItems = new ArrayList<>();
        if (!itemsMap.isEmpty()) {
            // Collections.sort is stable, so children with equal seq, such as several at -1, keep
            // their designer order.
            Collections.sort(itemsMap,
                (o1, o2) -> Integer.compare(
                    Integer.parseInt(o1.get("seq").toString()),
                    Integer.parseInt(o2.get("seq").toString())));
            for (Map<String, Object> listColumn : itemsMap) {
                newControlItems.add(listColumn);
            }
        }
        // The user's group settings override the values from the parent map, but "caption" is
        // dropped from the copy so the caption already in the map stays.
        if (getUserConfigColumnSettings() != null) {
            Map<String, Object> copyUserConfigColumnSettingsMap = new HashMap<>(getUserConfigColumnSettings().size());
            copyUserConfigColumnSettingsMap.putAll(getUserConfigColumnSettings());
            copyUserConfigColumnSettingsMap.remove("caption");
            listColumnMap.putAll(copyUserConfigColumnSettingsMap);
        }
        listColumnMap.put("items", newControlItems);
		return listColumnMap;
	};
	
    @Override
	@SdkInternal
	default Map<String, Object> getFactoryConfigColumnSetting() {
		// Factory settings follow the same recursive shape as the plain map, with each child's
		// factory setting stored under "items".
		Map<String, Object> listColumnMap = IListColumnConfig.super.getFactoryConfigColumnSetting();
        List<Map<String, Object>> itemsMap = new ArrayList<>(10);
        for (IListColumnConfig item : getListColumnConfigList()) {
            if (item instanceof IListColumnConfig) {
                IListColumnConfig listColumnConfig = (IListColumnConfig)item;
                itemsMap.add(listColumnConfig.getFactoryConfigColumnSetting());
            } else {
                IListColumn col = (IListColumn)item;
                itemsMap.add(col.getFactoryConfigColumnSetting());
            }
        }
        listColumnMap.put("items", itemsMap);
		return listColumnMap;
	};
}
