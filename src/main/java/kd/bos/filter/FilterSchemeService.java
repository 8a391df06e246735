/*
 * Static helpers that pick a default filter scheme from a list, reset default flags, order
 * schemes, and turn them into maps for the client. A map comes either from full serialization of
 * the scheme, with its "scheme" payload decoded from Base64 or JSON as requested, or from a short
 * id/name/default/fixed map. Then id, type and creator are added, with creator names loaded
 * through the user entity cache. Several methods mutate the schemes passed in, setting names and
 * default flags, and callers see those changes.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public final class FilterSchemeService
{
    /**
     * Key of the serialized scheme payload, replaced by its decoded form in the full-map paths.
     */
    private static final String SCHEME = "scheme";

    private FilterSchemeService()
    {
    }

    /**
     * 如果有默认方案，则找出来。
     *
     * @param filterSchemes 方案列表
     * @param schemeId      默认方案id
     */
    static FilterScheme getDefaultScheme(List<FilterScheme> filterSchemes, String schemeId)
    {

        FilterScheme defaultScheme = null;

        // 有默认方案时，则直接取此方案，若没有则取承载于方案列表中默认方案, 否则null
        if (StringUtils.isNotBlank(schemeId))
        {
            for (FilterScheme filterScheme : filterSchemes)
            {
                if (StringUtils.isNotBlank(filterScheme.getLocaleName().toString())) {
                    filterScheme.setSchemeName(filterScheme.getLocaleName().toString());
                }
                if (filterScheme.getId().equals(schemeId))
                {
                    // Other schemes keep their previous default flag;
                    // initFilterSchemesToDefaultToFalseById can clear them afterwards.
                    filterScheme.setDefault(true);
                    defaultScheme = filterScheme;
                }
            }
        }
        else
        {
            defaultScheme = getDefaultSchemeFromAll(filterSchemes);
        }
        return defaultScheme;
    }

    /** 从所有方案中找到想要的默认方案*/
    public static FilterScheme getDefaultSchemeFromAll(List<FilterScheme> filterSchemes) {
        FilterScheme defaultScheme = null;
        // Returns the first non-fixed default, else the last fixed default, else null. For
        // example, [fixed default F, personal default P] gives P, [F] alone gives F, and [P, F]
        // stops at P.
        for (FilterScheme filterScheme : filterSchemes) {
            if (StringUtils.isNotBlank(filterScheme.getLocaleName().toString())) {
                filterScheme.setSchemeName(filterScheme.getLocaleName().toString());
            }
            if (cannotSetDefeault(filterScheme))
            {
                continue;
            }
            // A fixed match is kept only as a fallback and is overwritten by any later default,
            // including a later fixed one.
            defaultScheme = filterScheme;
            // 如果找到的是固定方案，会继续寻找个人或共享方案。
            if (!defaultScheme.isFixed())
            {
                break;
            }
        }
        return defaultScheme;
    }

    /**
     * 如果不是默认方案，则跳过。
     */
    private static boolean cannotSetDefeault(FilterScheme filterScheme)
    {
        return !filterScheme.isDefault();
    }


    /** 默认方案置为false*/
    static void initFilterSchemesToDefaultToFalseById(List<FilterScheme> filterSchemes, FilterScheme defaultScheme) {
        for (FilterScheme filterScheme : filterSchemes)
        {
            // Compares by id, so defaultScheme and every scheme id must be non-null; schemes
            // sharing the default's id keep their current flag.
            if (!defaultScheme.getId().equals(filterScheme.getId()))
            {
                filterScheme.setDefault(false);
            }
        }
    }

    /** 默认方案置为false*/
    static void initFilterSchemesToDefaultToFalse(List<FilterScheme> filterSchemes) {
        for (FilterScheme filterScheme : filterSchemes)
        {
            filterScheme.setDefault(false);
        }
    }


    /**
     * 获取FilterScheme对象的部分属性组成的列表，固定方案在最前面，其次是个人方案，最后是共享方案。
     * id   方案id
     * name 方案名称
     * default 是否为默认值
     */
    static List<Map<String, Object>> getSchemeList(List<FilterScheme> filterSchemes, boolean isSimple, SchemeCodeType schemeCodeType)
    {

        // 10 is only an initial capacity; the list grows to one map per scheme.
        List<Map<String, Object>> schemeList = new ArrayList<>(10);
        List<FilterScheme> orderedFilterSchemes = getOrderedFilterSchemes(filterSchemes);
        for (FilterScheme filterScheme : orderedFilterSchemes)
        {
            Map<String,Object> scheme = createSchemeMap(filterScheme, isSimple, schemeCodeType);
            schemeList.add(scheme);
        }
        return schemeList;
    }

    /**
     * 有固定的function，个人的function，共有的function
     */
    private static List<FilterScheme> getOrderedFilterSchemes(List<FilterScheme> filterSchemes) {
        List<FilterScheme> orderedFilterSchemes = new ArrayList<>();
        List<FilterScheme> notShareNullLastFilterSchemes = new ArrayList<>();
        List<FilterScheme> shareFilterSchemes = new ArrayList<>();
        List<FilterScheme> notShareNotNullFilterSchemes = new ArrayList<>();

        // One pass sorts each scheme into exactly one bucket. Fixed goes first, then non-shared
        // with a create time, then non-shared without one, then shared non-fixed. Input order is
        // kept within each bucket.
        for (FilterScheme filterScheme : filterSchemes) {
            if (filterScheme.getCreateTime() == null && !filterScheme.isFixed() && !filterScheme.isShare()) {
                notShareNullLastFilterSchemes.add(filterScheme);
            } else if (filterScheme.getCreateTime() != null && !filterScheme.isFixed() && !filterScheme.isShare()) {
                notShareNotNullFilterSchemes.add(filterScheme);
            } else if (filterScheme.isFixed()){
                orderedFilterSchemes.add(filterScheme);
            } else if (filterScheme.isShare() && !filterScheme.isFixed()) {
                shareFilterSchemes.add(filterScheme);
            }
        }

        orderedFilterSchemes.addAll(notShareNotNullFilterSchemes);
        orderedFilterSchemes.addAll(notShareNullLastFilterSchemes);
        orderedFilterSchemes.addAll(shareFilterSchemes);

        return orderedFilterSchemes;
    }


    private static Map<String, Object> getSimpleScheme(FilterScheme scheme)
    {
        // Simple maps hold only these four entries; fixSchemeMap then adds type and, for shared
        // schemes, creator.
        Map<String, Object> sch = new HashMap<>(16);
        sch.put("id", scheme.getId());
        sch.put("name", scheme.getSchemeName());
        sch.put("default", scheme.isDefault());
        sch.put("fixed", scheme.isFixed());
        return sch;
    }

    static List<Map<String, Object>> getSharedSchemeList(List<FilterScheme> filterSchemeList, List<FilterScheme> filterSchemes, boolean isSimple, SchemeCodeType schemeCodeType, List<Object> ownerSchemeIdList, Map<String, Integer> map) {
        List<Map<String, Object>> schemeList = new ArrayList<>(10);

        // Every returned map is typed 2. The default is forced true only when map holds the scheme
        // id with value 1; other values keep the serialized or simple default.
        for (FilterScheme filterScheme : filterSchemes) {
            Map<String, Object> scheme;
            if (!isSimple) {
                // Full path: the whole scheme is serialized, and the SCHEME entry must be present
                // or toString fails.
                Object schemeValue = getDcJsonSerializer().serializeToMap(filterScheme, null);
                scheme = (Map<String, Object>) schemeValue;
                if (schemeCodeType == SchemeCodeType.BASE64)
                {
                    scheme.put(SCHEME, SerializationUtils.deSerializeFromBase64(scheme.get(SCHEME).toString()));
                }
                else if (schemeCodeType == SchemeCodeType.JSON)
                {
                    scheme.put(SCHEME, SerializationUtils.fromJsonString(scheme.get(SCHEME).toString(), Map.class));
                }

                if (!CollectionUtils.isEmpty(map) && map.containsKey(filterScheme.getId())) {
                    if (map.get(filterScheme.getId()) == 1) {
                        scheme.put("default", true);
                    }
                }

            } else {
                scheme = getSimpleScheme(filterScheme);
            }

            scheme.put("type", 2);
            DynamicObject currentUser = getCurrentUser("name", filterScheme.getUserId());
            if (currentUser != null) {
                scheme.put("creator", currentUser.get("name").toString());
            }

            // The owner check uses the map's "id" entry and runs after serialization and the user
            // lookup, so skipped schemes still cost a lookup; ownerSchemeIdList must be non-null.
            if (ownerSchemeIdList.contains(scheme.get("id"))) {
                continue;
            }

            schemeList.add(scheme);
        }

        return schemeList;
    }

    /**
     * 先从序列化后的对象中取出部分属性做成map返回，然后再填充name,type和creator属性。
     * name: 方案名本地化语言
     * type: 方案类型,0表示个人方案，1表示共享方案，2表示被共享方案
     * creator: 共享方案的创建者
     */
    public static Map<String, Object> createSchemeMap(FilterScheme filterScheme, boolean isSimple, SchemeCodeType schemeCodeType) {
        Map<String, Object> scheme;
        if (!isSimple) {
            Object schemeValue = getDcJsonSerializer().serializeToMap(filterScheme, null);
            scheme = (Map<String, Object>) schemeValue;
            if (schemeCodeType == SchemeCodeType.BASE64)
            {
                // BASE64 replaces the payload string with the deserialized object, and JSON with a
                // parsed Map; any other code type leaves the string as serialized.
                scheme.put(SCHEME, SerializationUtils.deSerializeFromBase64(scheme.get(SCHEME).toString()));
            }
            else if (schemeCodeType == SchemeCodeType.JSON)
            {
                scheme.put(SCHEME, SerializationUtils.fromJsonString(scheme.get(SCHEME).toString(), Map.class));
            }
            // Only the full path replaces the name with the locale name object; the simple path
            // keeps getSchemeName.
            scheme.put("name", filterScheme.getLocaleName());
        } else {
            scheme = getSimpleScheme(filterScheme);
        }

        fixSchemeMap(filterScheme, scheme);

        return scheme;
    }

    /**
     * 补充了id，以及type， creator等
     */
    static void fixSchemeMap(FilterScheme filterScheme, Map<String, Object> scheme) {
        // A null map is ignored. The id is always overwritten with getId. Shared non-fixed schemes
        // get type 1 and a creator; everything else, including fixed shared schemes, gets 0. Type
        // 2 is set only by getSharedSchemeList.
        if (scheme != null) {
            scheme.put("id", filterScheme.getId());
            //是否是共享方案
            if (filterScheme.isShare() && !filterScheme.isFixed()) {
                scheme.put("type", 1);
                DynamicObject currentUser = getCurrentUser("name", filterScheme.getUserId());
                if (currentUser != null) {
                    scheme.put("creator", currentUser.get("name").toString());
                }
            } else {
                scheme.put("type", 0);
            }
        }
    }

    /**
     * Builds a new serializer on every call, registered only for FilterScheme.
     */
    private static DcJsonSerializer getDcJsonSerializer() {
        List<IDataEntityType> dts = new ArrayList<>();
        dts.add(OrmUtils.getDataEntityType(FilterScheme.class));
        DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dts);
        return dcJsonSerializer;
    }


    /**
     * 获取指定用户的字段信息
     */
    static DynamicObject getCurrentUser(String fieldName, long userId) {
        List<String> selectFields = new ArrayList<>();
        selectFields.add("id");
        selectFields.add(fieldName);
        // Loads only the id and the requested field of the user entity through the cache; the
        // result is looked up by the same boxed id and is null when nothing was loaded for it.
        Map<Object, DynamicObject> loadFromCache = BusinessDataReader.loadFromCache(new Object[]{userId}, (MainEntityType) EntityMetadataCache.getSubDataEntityType("bos_user", selectFields));
        return loadFromCache.get(userId);
    }
}
