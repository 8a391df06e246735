/*
 * Keeps form metadata in a per-process memory cache, backed by an optional local disk cache.
 * Entries are keyed by account region, app group, form id, metadata type and an optional sub-key.
 * Reads check memory first, then disk, and copy a disk hit back into memory, while writes go to
 * both layers. Size and timeout defaults can be overridden by system properties read once at class
 * load. The meta.localcache.mergeregion property folds every region into one shared cache by
 * moving the region into the key prefix. Removal builds every key a form may have and clears them
 * from both layers.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.sharemeta.ShareMetaUtil;

import org.jetbrains.annotations.Nullable;

/**
 * 此类不要扩散使用！！！
 */
class FormMetadataLocalCache {
    // 内存版本
    private static final String CONFIG = "Config";
    private static final String FILTER = "Filter";
    private static final String QINGVIEW = "qingview";
    private static final String TOOL_BAR = "ToolBar";
    private static final String LIST = "List";
    /**
     * Sub-keys cleared under both List and MobList when a form is removed.
     */
    private static final String[] KEYSTOCLEAR = {CONFIG, FILTER, QINGVIEW, TOOL_BAR, LIST};

    private static final String LOCALCACHE_MAXITEMSIZE = "meta.localcache.form.maxitemsize";
    private static final String LOCALCACHE_TIMEOUT = "meta.localcache.form.timeout";
    /**
     * Defaults used when the matching system property is absent or blank.
     */
    private static int configMaxItemSize = 10000;
    private static int configTimeout = 43200;
    private static boolean mergeRegion = true;

    static {
        String itemSizeStr = System.getProperty(LOCALCACHE_MAXITEMSIZE);
        if (StringUtils.isNotBlank(itemSizeStr)) {
            // A non-numeric value makes parseInt throw during class initialization, so the class
            // fails to load.
            configMaxItemSize = Integer.parseInt(itemSizeStr);
        }
        String timeoutStr = System.getProperty(LOCALCACHE_TIMEOUT);
        if (StringUtils.isNotBlank(timeoutStr)) {
            configTimeout = Integer.parseInt(timeoutStr);
        }
        // Boolean.getBoolean is true only when the property equals "true" ignoring case, so this
        // replaces the initializer's true with false whenever the property is absent.
        mergeRegion = Boolean.getBoolean("meta.localcache.mergeregion");
    }

    private FormMetadataLocalCache() {
    }

    /**
     * Resolves the account's region for the form and returns the memory cache for it, created with
     * the configured size and timeout on first use.
     */
    private static LocalMemoryCache getLocalCache(String formId) {
        String acctId = CacheKeyUtil.getAcctId();
        String region = ShareMetaUtil.getLocalCacheRegion(acctId, formId);
        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(configTimeout);
        info.setMaxItemSize(configMaxItemSize);
        return getOrCreateLocalCache(info, region);
    }

    private static LocalMemoryCache getOrCreateLocalCache(CacheConfigInfo info, String cacheRegion) {
        String region = cacheRegion;
        if (mergeRegion) {
            // With merged regions all forms share one cache; getCacheKey then prefixes keys with
            // the original region so entries stay apart.
            region = "metadata";
        }
        return CacheFactory.getCommonCacheFactory()
                .$getOrCreateLocalMemoryCache(region, "FormMetadata", info);
    }

    public static void cacheRuntimeMetaTypeMeta(String formId, RuntimeMetaType runtimeMetaType, Object value) {
        getLocalCache(formId).put(getCacheKey(runtimeMetaType, formId), value);
    }

    /**
     * Unchecked cast: the caller's expected type must match what was stored, or a
     * ClassCastException appears where the value is used.
     */
    public static <T> T getRuntimeMetaTypeMeta(String formId, RuntimeMetaType runtimeMetaType) {
        return (T) getLocalCache(formId).get(getCacheKey(runtimeMetaType, formId));
    }

    public static void cacheRuntimeMetaTypeMeta(String formId, RuntimeMetaType runtimeMetaType, String key, Object value) {
        String cacheKey = getCacheKey(runtimeMetaType, formId, key);
        getLocalCache(formId).put(cacheKey, value);
    }

    public static <T> T getRuntimeMetaTypeMeta(String formId, RuntimeMetaType runtimeMetaType, String key) {
        String cacheKey = getCacheKey(runtimeMetaType, formId, key);
        return (T) getLocalCache(formId).get(cacheKey);
    }

    public static String getFormConfig(String formId) {
        return getValue(RuntimeMetaType.Config, formId);
    }

    public static void putFormConfig(String formId, String strConfig) {
        putValue(RuntimeMetaType.Config, formId, strConfig);
    }

    public static String getRootControl(String formId) {
        return getValue(RuntimeMetaType.Form, formId);
    }

    public static void putRootControl(String formId, String formMetaStr) {
        putValue(RuntimeMetaType.Form, formId, formMetaStr);
    }

    public static String getAllEntityRules(String formId) {
        return getValue(RuntimeMetaType.Rule, formId);
    }

    public static void putAllEntityRules(String formId, String formRulesStr) {
        putValue(RuntimeMetaType.Rule, formId, formRulesStr);
    }

    public static void remove(String number) {
        remove("", number);
    }

    public static void remove(String appGroup, String number) {
        // Keys are built with the given appGroup rather than the current one, so a caller can
        // evict another group's entries.
        LocalMemoryCache localCache = getLocalCache(number);
        List<String> keys = new ArrayList<>(10);
        //内存缓存
        for (RuntimeMetaType type : RuntimeMetaType.values()) {
            // One key per metadata type without a sub-key, then each KEYSTOCLEAR sub-key under
            // List and under MobList.
            keys.add(getCacheKey(appGroup, number, type, null));
        }
        for (String keystoclear : KEYSTOCLEAR) {
            keys.add(getCacheKey(appGroup, number, RuntimeMetaType.List, keystoclear));
        }
        for (String keystoclear : KEYSTOCLEAR) {
            keys.add(getCacheKey(appGroup, number, RuntimeMetaType.MobList, keystoclear));
        }
        keys.add(getCacheKey(appGroup, number, RuntimeMetaType.DecimalFields, null));
        keys.add(getCacheKey(appGroup, number, RuntimeMetaType.DateTimeFields, null));
        localCache.remove(keys.toArray(new String[0]));
        //磁盘缓存
        FormMetadataLocalDiskCache.remove(appGroup, number);
    }

    @Nullable
    private static String getValue(RuntimeMetaType metaType, String formId) {
        //四级缓存内存版
        String key = getCacheKey(metaType, formId);
        LocalMemoryCache localCache = getLocalCache(formId);
        String val = (String) localCache.get(key);
        // On a memory miss the disk layer is consulted; it returns null when disabled, so the
        // result is null when neither layer holds the form.
        if (val == null) {
            //读取三级缓存, 本地磁盘缓存
            val = FormMetadataLocalDiskCache.get(metaType, formId, null);
            if (val != null) {
                //更新内存
                localCache.put(key, val);
            }
        }
        return val;
    }

    private static void putValue(RuntimeMetaType metaType, String formId, String val) {
        //四级缓存，写入内存
        String key = getCacheKey(metaType, formId);
        LocalMemoryCache localCache = getLocalCache(formId);
        // Memory is written first, so a reader in this process sees the new value even when the
        // disk cache is disabled.
        localCache.put(key, val);
        //更新三级缓存，磁盘
        FormMetadataLocalDiskCache.put(metaType, formId, null, val);
    }

    private static String getCacheKey(RuntimeMetaType runtimeMetaType, String formId) {
        // Uses the current request's app group, so the same form can hold separate entries per
        // group.
        String appGroup = AppGroupUtils.getCurrentAppGroup();
        return getCacheKey(appGroup, formId, runtimeMetaType, null);
    }

    static String getCacheKey(RuntimeMetaType runtimeMetaType, String formId, String key) {
        String appGroup = AppGroupUtils.getCurrentAppGroup();
        return getCacheKey(appGroup, formId, runtimeMetaType, key);
    }

    static String getCacheKey(String appGroup, String formId, RuntimeMetaType runtimeMetaType, String key) {
        // 合并region时，以原region作为key前缀区分
        String cacheKey = "";
        // Example without merging: appGroup "g1", formId "Abc", key "Filter" gives
        // "g1.abc.T.filter", where T is the type's getValue(); with merging, the region and a dot
        // go in front.
        if (mergeRegion) {
            cacheKey = ShareMetaUtil.getLocalCacheRegion(CacheKeyUtil.getAcctId(), formId) + ".";
        }
        // A blank group and "defaultGroup" both add no segment, so they share the same keys.
        if (StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup)) {
            cacheKey = cacheKey + appGroup + ".";
        }
        cacheKey = cacheKey + formId + "." + runtimeMetaType.getValue();
        if (StringUtils.isNotBlank(key)) {
            cacheKey = cacheKey + "." + key;
        }
        // Lower-casing makes keys case-insensitive in form id, group and sub-key.
        return cacheKey.toLowerCase();
    }
}
