/*
 * Works out, for one list column described by a FilterField, whether the column may be sorted and
 * filtered and which filter choices it offers. The answer is written into the column's map under
 * keys such as sort, filter, comboItems, filterItems and otherFilterItems. Every public overload
 * funnels into the ten-argument setColumnCompareOperators, filling in a null control type, an
 * empty exclusion list or an empty set of unreadable fields. That method takes either a combo
 * path, which lists the field's value items, or a compare-type path, which merges preset, custom
 * and built-in compare types through getCompareTypes and getCompareTypesByColumnType. The checks
 * that follow either path only ever put false, so they can switch sorting or filtering off but
 * never back on.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.list.ListColumnCompareType;

import org.jetbrains.annotations.NotNull;

/**
 * 创建高级列表过滤字段类型
 *
 */
public class ListColumnCompareHelper {

    /**
     * Only static helpers live here, so instances are never created.
     */
    private ListColumnCompareHelper() {
    }

    /**
     * Column-map key whose false value turns filtering off for the column; the other key constants
     * below are likewise keys or type names read from or written to the column map.
     */
    private static final String FILTER = "filter";

    private static final String COMBO = "combo";

    private static final String VALUE = "value";

    private static final String EDITOR = "editor";

    /**
     * Column-map key whose false value turns sorting off; unlike the other keys it is public.
     */
    public static final String SORT = "sort";

    /**
     * 给每个列设置条件过滤
     *
     * @param filterField              过滤字段
     * @param column                   要设置的列对象
     * @param fieldCompareTypeMap      各控件对应的比较类型映射Map
     * @param fieldName                要设置的字段名
     * @param functionCombo            对combo值的二次处理
     * @param functionCompareType      对比较类型的二次处理
     * @param isListColumnBasedataFilter 是否高级列表列过滤-基础资料枚举过滤
     */
    public static void setColumnCompareOperators(FilterField filterField, Map<String, Object> column, Map<String, List<CompareType>> fieldCompareTypeMap, String fieldName, Function<List<ValueMapItem>, List<ValueMapItem>> functionCombo, Function<List<ListColumnCompareType>, List<ListColumnCompareType>> functionCompareType, boolean isListColumnBasedataFilter) {
        // Passes a null control type so it is read from the column's editor, with nothing excluded
        // and no unreadable fields.
        setColumnCompareOperators(filterField, column, fieldCompareTypeMap, fieldName, null, functionCombo, functionCompareType, new ArrayList<>(), isListColumnBasedataFilter, new HashSet<>(0));
    }

    /**
     * 给每个列设置条件过滤
     *
     * @param filterField              过滤字段
     * @param column                   要设置的列对象
     * @param fieldCompareTypeMap      各控件对应的比较类型映射Map
     * @param fieldName                要设置的字段名
     * @param functionCombo            对combo值的二次处理
     * @param functionCompareType      对比较类型的二次处理
     * @param isListColumnBasedataFilter 是否高级列表列过滤-基础资料枚举过滤
     * @param canNotReadFields         没有读权限的字段
     */
    public static void setColumnCompareOperators(FilterField filterField, Map<String, Object> column, Map<String, List<CompareType>> fieldCompareTypeMap, String fieldName, Function<List<ValueMapItem>, List<ValueMapItem>> functionCombo, Function<List<ListColumnCompareType>, List<ListColumnCompareType>> functionCompareType, boolean isListColumnBasedataFilter, Set<String> canNotReadFields) {
        // Same as the overload above, but the caller supplies the fields the user may not read,
        // which later switch sort and filter off.
        setColumnCompareOperators(filterField, column, fieldCompareTypeMap, fieldName, null, functionCombo, functionCompareType, new ArrayList<>(), isListColumnBasedataFilter, canNotReadFields);
    }

    /**
     * 给每个列设置条件过滤
     *
     * @param filterField              过滤字段
     * @param column                   要设置的列对象
     * @param fieldCompareTypeMap      各控件对应的比较类型映射Map
     * @param fieldName                要设置的字段名
     * @param type                     控件类型
     * @param functionCombo            对combo值的二次处理
     * @param functionCompareType      对比较类型的二次处理
     * @param excludeCompareIds        要排除的比较类型
     * @param isListColumnBasedataFilter 是否高级列表列过滤-基础资料枚举过滤
     */
    public static void setColumnCompareOperators(FilterField filterField, Map<String, Object> column, Map<String, List<CompareType>> fieldCompareTypeMap, String fieldName, String type, Function<List<ValueMapItem>, List<ValueMapItem>> functionCombo, Function<List<ListColumnCompareType>, List<ListColumnCompareType>> functionCompareType, List<String> excludeCompareIds, boolean isListColumnBasedataFilter) {
        // Keeps the caller's control type and exclusions, and uses an empty set so no field is
        // treated as unreadable.
        setColumnCompareOperators(filterField, column, fieldCompareTypeMap, fieldName, type, functionCombo, functionCompareType, excludeCompareIds, isListColumnBasedataFilter, new HashSet<>(0));

    }

    /**
     * 给每个列设置条件过滤
     *
     * @param filterField              过滤字段
     * @param column                   要设置的列对象
     * @param fieldCompareTypeMap      各控件对应的比较类型映射Map
     * @param fieldName                要设置的字段名
     * @param type                     控件类型
     * @param functionCombo            对combo值的二次处理
     * @param functionCompareType      对比较类型的二次处理
     * @param excludeCompareIds        要排除的比较类型
     * @param isListColumnBasedataFilter 是否高级列表列过滤-基础资料枚举过滤
     * @param canNotReadFields         没有读权限的字段
     */
    public static void setColumnCompareOperators(FilterField filterField, Map<String, Object> column, Map<String, List<CompareType>> fieldCompareTypeMap, String fieldName, String type, Function<List<ValueMapItem>, List<ValueMapItem>> functionCombo, Function<List<ListColumnCompareType>, List<ListColumnCompareType>> functionCompareType, List<String> excludeCompareIds, boolean isListColumnBasedataFilter, Set<String> canNotReadFields) {
        // 分录序号及基础资料主键不支持过滤和排序
        if (filterField == null || filterField.getFieldName() == null || (filterField.getFieldName() != null && filterField.getFieldName().toLowerCase().lastIndexOf(".seq") != -1)
                || (filterField.getLatestParent() instanceof IBasedataField && filterField.getFieldProp() instanceof PKFieldProp)) {
            // The name test is a case-insensitive containment check, so any field name containing
            // ".seq", such as "entryentity.seq", ends here; the early return also skips everything
            // below, including reading the editor.
            column.put(SORT, false);
            column.put(FILTER, false);
            return;
        }

        // The column must already carry a HashMap under the editor key, because the cast and the
        // lookups below depend on it.
        Map<String, Object> editor = (HashMap<String, Object>) column.get(EDITOR);

        // A control type passed in by the caller takes priority; the editor's own type is only a
        // fallback.
        if (editor.get("type") != null && type == null) {
            type = editor.get("type").toString();
        }

        // Option-style controls and ComboProp fields get a list of selectable values instead of
        // compare operators.
        if (COMBO.equals(type) || "checkbox".equals(type) || "mulcombo".equals(type)
                || "radiooptgroup".equals(type) || "checkboxgroup".equals(type)
                || filterField.getFieldProp() instanceof ComboProp) {

            List<Map<String, Object>> comboItems = new ArrayList<>(10);
            List<ValueMapItem> filterComboItems = filterField.getComboItems();
            // When functionCombo is given, the list it returns replaces the field's own items
            // entirely rather than being added to them.
            if (functionCombo != null) {
                List<ValueMapItem> comboItemsForColumn = functionCombo.apply(filterComboItems);
                for (ValueMapItem v : comboItemsForColumn) {
                    comboItems.add(createComboItem(v));
                }

            } else {
                for (ValueMapItem v : filterComboItems) {
                    comboItems.add(createComboItem(v));
                }
            }
            // A combo column with no values has nothing to choose from, so filtering is turned off
            // and no comboItems key is written.
            if (comboItems.isEmpty()) {
                column.put(FILTER, false);
            } else {
                column.put("comboItems", comboItems);
            }
        } else {
            // For date, time and numeric properties the field's own filter control type overrides
            // any type passed in. It is also written back into the editor, so the editor and the
            // compare-type choice below use the same type.
            if (filterField.getFieldProp() instanceof DateTimeProp
                    || filterField.getFieldProp() instanceof TimeProp
                    || filterField.getFieldProp() instanceof IntegerProp
                    || filterField.getFieldProp() instanceof LongProp
                    || filterField.getFieldProp() instanceof DecimalProp) {
                type = filterField.getFilterControlType();
                editor.put("type", type);
            }
            List<CompareType> compareTypes = getCompareTypes(filterField, type, fieldCompareTypeMap, fieldName, excludeCompareIds, isListColumnBasedataFilter);
            List<ListColumnCompareType> listColumnCompareTypes = new ArrayList<>(compareTypes.size());
            for (CompareType compareType : compareTypes) {
                // The last flag is true only for ids 67, 110 and 800, the same three ids that
                // getCompareTypesByColumnType ranks together for text columns.
                listColumnCompareTypes.add(new ListColumnCompareType(compareType.getId(), compareType.getName(), compareType.getValue(), compareType.getInputCtlType(), "67".equals(compareType.getId()) || "110".equals(compareType.getId()) || "800".equals(compareType.getId())));
            }

            // Emptiness is judged on the list built from the compare types, before
            // functionCompareType gets a chance to change it.
            if (listColumnCompareTypes.isEmpty()) {
                column.put(FILTER, false);
            } else {
                List<ListColumnCompareType> compareTypesForColumn = listColumnCompareTypes;
                if (functionCompareType != null) {
                    // The function receives the full built list, and its return value is what gets
                    // stored as filterItems.
                    compareTypesForColumn = functionCompareType.apply(listColumnCompareTypes);
                }
                IDataEntityProperty fieldProp = filterField.getLatestParent();
                // An item-class parent adds a separate type selector under otherFilterItems; in
                // that case the basedata enum flag is not written even if requested.
                if (fieldProp instanceof ItemClassProp) {
                    ItemClassProp classProp = (ItemClassProp) fieldProp;
                    getItemClassFieldCompareType(filterField, column, classProp);

                } else {
                    if (isListColumnBasedataFilter) {
                        //基础资料枚举过滤
                        column.put("enableBasedataEnumFilter", isListColumnBasedataFilter);
                    }
                }
                column.put("filterItems", compareTypesForColumn);
            }
        }

        // Encrypted fields, or fields with a nonzero privacy type, lose sorting; date-time ones
        // also lose filtering, whichever path was taken above.
        if (filterField.getSrcFieldProp() instanceof ISimpleProperty) {
            ISimpleProperty srcprop = (ISimpleProperty) filterField.getSrcFieldProp();
            if (srcprop.isEncrypt() || srcprop.getPrivacyType() != 0) {
                column.put(SORT, false);
                if (srcprop instanceof DateTimeProp) {
                    column.put(FILTER, false);
                }
            }
        }
        IDataEntityProperty fieldProp = filterField.getFieldProp();
        // Time and admin-division fields lose both sorting and filtering, overriding anything set
        // by the combo or compare-type path.
        if (fieldProp instanceof TimeProp) {
            column.put(SORT, false);
            column.put(FILTER, false);
        } else if (fieldProp instanceof AdminDivisionProp) {
            column.put(SORT, false);
            column.put(FILTER, false);
        }

        // 查询实体的多选基础资料字段不支持排序
        if (filterField.getMainType() instanceof QueryEntityType && filterField.getLatestParent() instanceof MulBasedataProp) {
            column.put(SORT, false);
        }

        // Unreadable fields are matched by source field key, not by fieldName. With the overloads
        // that pass an empty set, this check never matches.
        if (canNotReadFields.contains(filterField.getSrcFieldKey())) {
            column.put(SORT, false);
            column.put(FILTER, false);
        }
    }

    @NotNull
    private static Map<String, Object> createComboItem(ValueMapItem v) {
        // Each value becomes an entry with id "17", the only compare id
        // getCompareTypesByColumnType keeps for combo-type columns, plus the item's name and
        // value.
        Map<String, Object> map = new HashMap<>(16);
        map.put("id", "17");
        map.put("name", v.getName());
        map.put(VALUE, v.getValue());
        return map;
    }


    /**
     * Builds one combo-style filter entry for the item-class type field and stores it as a
     * one-element list under otherFilterItems. If no type property is found, the entry is still
     * added, with no items and a null caption.
     */
    private static void getItemClassFieldCompareType(FilterField filterField, Map<String, Object> column, ItemClassProp classProp) {
        // 多类别基础资料字段的类型过滤项
        List<Map<String, Object>> fieldList = new ArrayList<>();
        // 多类别基础资料的类型字段
        ItemClassTypeProp typeProp = getTypeProp(filterField.getMainType(), classProp);
        Map<String, DynamicObjectType> itemTypes = new HashMap<>();
        List<String> entityIds = null;
        LocaleString caption = null;
        if (typeProp != null) {
            itemTypes = typeProp.getItemTypes();
            entityIds = typeProp.getBaseEntityIds();
            caption = typeProp.getDisplayName();

        }

        Map<String, Object> typeMap = new HashMap<>();
        Set<String> keySet = itemTypes.keySet();
        List<Map<String, Object>> items = new ArrayList<>();
        // When the type property lists base entity ids, their order is used and each id is looked
        // up in itemTypes for its display name; otherwise the item types' own keys are listed in
        // that map's iteration order.
        if (entityIds != null && !entityIds.isEmpty()) {
            for (String s : entityIds) {
                Map<String, Object> item = new HashMap<>();
                item.put("id", "17");
                DynamicObjectType entityType = itemTypes.get(s);
                item.put("name", entityType.getDisplayName());
                item.put(VALUE, s);
                items.add(item);
            }

        } else {
            // The lambda needs an effectively final variable, and itemTypes is reassigned above,
            // so it is copied here first.
            Map<String, DynamicObjectType> finalItemTypes = itemTypes;
            keySet.forEach(key -> {
                Map<String, Object> item = new HashMap<>();
                item.put("id", "17");
                DynamicObjectType entityType = finalItemTypes.get(key);
                item.put("name", entityType.getDisplayName());
                item.put(VALUE, key);
                items.add(item);
            });
        }

        typeMap.put("items", items);
        typeMap.put("type", "combo");
        typeMap.put("caption", caption);
        // The field name is prefixed so it can be told apart from ordinary columns; for a type
        // property named "group" it becomes "itemclassprop_group".
        typeMap.put("fieldName", "itemclassprop_" + classProp.getTypePropName());
        fieldList.add(typeMap);
        column.put("otherFilterItems", fieldList);
    }

    /**
     * Returns null when either argument is null, when the type property name is blank, or when the
     * name resolves to something other than an ItemClassTypeProp on the main entity type.
     */
    private static ItemClassTypeProp getTypeProp(MainEntityType mainType, ItemClassProp itemClassProp) {
        if (mainType == null || itemClassProp == null) {
            return null;
        } else {
            if (StringUtils.isBlank(itemClassProp.getTypePropName())) {
                return null;
            } else {
                IDataEntityProperty prop = mainType.findProperty(itemClassProp.getTypePropName());
                if (prop instanceof ItemClassTypeProp) {
                    return (ItemClassTypeProp) prop;
                } else {
                    return null;
                }
            }
        }
    }


    /**
     * Result order is the presets registered for fieldName, then the field's custom compare types
     * that need no input, then the field's built-in compare types trimmed by column type. Only
     * that last group goes through exclusion and type filtering.
     */
    private static List<CompareType> getCompareTypes(FilterField filterField, String type, Map<String, List<CompareType>> fieldCompareTypeMap, String fieldName, List<String> excludeCompareIds, boolean isListColumnBasedataFilter) {
        List<CompareType> compareTypes = new ArrayList<>();

        if (fieldCompareTypeMap.containsKey(fieldName)) {
            List<CompareType> thisCompareTypes = fieldCompareTypeMap.get(fieldName);
            for (CompareType compareType : thisCompareTypes) {
                compareTypes.add(compareType);
            }
        }

        List<CompareType> customCompareTypes = filterField.getCustomCompareTypes();
        for (CompareType compareType : customCompareTypes) {
            if (!compareType.isNeedInput()) {
                compareTypes.add(compareType);
            }
        }

        List<CompareType> filterFieldCompareTypes = filterField.getCompareTypes();
        if (!filterFieldCompareTypes.isEmpty()) {
            // Excluded ids are removed in place from the list returned by getCompareTypes, before
            // the type-based filtering below.
            filterFieldCompareTypes.removeIf(compareType -> excludeCompareIds.contains(compareType.getId()));
        }

        compareTypes.addAll(getCompareTypesByColumnType(filterFieldCompareTypes, type, isListColumnBasedataFilter));

        return compareTypes;
    }

    private static List<CompareType> getCompareTypesByColumnType(List<CompareType> compareTypes, String type, boolean enableBasedataEnumFilter) {
        List<CompareType> compareList = new ArrayList<>(10);
        if ("text".equals(type) || "textarea".equals(type)
                || "localeText".equals(type) || "address".equals(type)
                || "telephone".equals(type) || "email".equals(type)
                || "cascademenu".equals(type)) {
            // Text-like columns keep only these eighteen ids; every one of them has a rank in the
            // map below, so the sort comparator finds a rank for each id that survives.
            List<String> commonTypeList = Stream.of("67", "83", "59", "58", "60", "211", "37", "9", "114", "110", "800",
                    "801", "802", "803", "806", "807", "808", "809").collect(Collectors.toList());
            if (compareTypes != null) {
                compareTypes.removeIf(compareType -> !commonTypeList.contains(compareType.getId()));
            }
            // 增加字段输入过滤项的指定排序
            Map<String, Integer> map = new HashMap<>(16);
            // The enum-filter flag only moves ids 67, 110 and 800 between first and third rank.
            // For input ids [67, 59, 83], ranks with the flag off are 2, 0 and 3, giving [59, 67,
            // 83]; with it on they are 0, 1 and 3, giving [67, 59, 83].
            if (enableBasedataEnumFilter) {
                //基础资料枚举值过滤时的排序
                map.put("67", 0);
                map.put("110", 0);
                map.put("800", 0);
                map.put("59", 1);
                map.put("802", 1);
                map.put("58", 2);
                map.put("803", 2);
            } else {
                map.put("59", 0);
                map.put("802", 0);
                map.put("58", 1);
                map.put("803", 1);
                map.put("67", 2);
                map.put("110", 2);
                map.put("800", 2);
            }

            map.put("83", 3);
            map.put("114", 3);
            map.put("801", 3);
            map.put("60", 4);
            map.put("808", 4);
            map.put("211", 5);
            map.put("809", 5);
            map.put("37", 6);
            map.put("806", 6);
            map.put("9", 7);
            map.put("807", 7);
            // A null or emptied list yields a new empty list, which the caller treats as "no
            // filter" for the column.
            if (compareTypes == null || compareTypes.isEmpty()) {
                return compareList;
            }
            // List.sort is stable, so ids sharing a rank, such as 59 and 802, keep the order they
            // arrived in.
            compareTypes.sort((c1, c2) -> map.get(c1.getId()) - map.get(c2.getId()));
            compareList.addAll(compareTypes);
        } else if ("number".equals(type)) {
            // Numeric columns keep the field's compare types unchanged.
            compareList = compareTypes;
        } else if ("datetime".equals(type) || "date".equals(type)) {
            // Date columns keep only these eight ids in their incoming order, with no re-ranking.
            List<String> commonTypeList = Stream.of("13", "10", "63", "92", "51", "24", "67", "1").collect(Collectors.toList());
            if (compareTypes != null) {
                compareTypes.removeIf(compareType -> !commonTypeList.contains(compareType.getId()));
            }
            compareList = compareTypes;
        } else if ("time".equals(type)) {
            // Time columns are narrowed to ids 67 and 83 in a new list, leaving the input
            // untouched.
            compareList = compareTypes.stream().filter(p -> "67".equals(p.getId()) || "83".equals(p.getId())).collect(Collectors.toList());
        } else if (type != null && ("combo".equals(type) || "checkbox".equals(type) || "mulcombo".equals(type))) {
            compareList = compareTypes.stream().filter(p -> "17".equals(p.getId())).collect(Collectors.toList());
        } else {
            // Any other type, including a null type, passes the compare types through as they are.
            compareList = compareTypes;
        }
        return compareList;
    }

}
