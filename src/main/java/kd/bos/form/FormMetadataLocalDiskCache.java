/*
 * Holds form metadata strings in a disk-backed local cache that acts as the slower layer beneath
 * FormMetadataLocalCache. It stays off unless the system property meta.localdiskcache.form.enable
 * is "true"; while off, get returns null and put and remove do nothing. Keys come from
 * FormMetadataLocalCache.getCacheKey, so both layers name entries the same way. Reads are memoized
 * per thread through ThreadCache, and put refreshes that thread entry.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.EhcacheStoreType;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.sharemeta.ShareMetaUtil;

/**
 * 表单元数据本地磁盘缓存，此类不要扩散使用！！！
 */
public class FormMetadataLocalDiskCache {
    // 磁盘版本
    private static final String[] KEYSTOCLEAR = {"Config", "Filter", "qingview", "ToolBar", "List"};
    /**
     * Read once at class load; setting the property later has no effect.
     */
    private static boolean enableLocalDiskCache = false;

    private static final String LOCALDISKCACHE_MAXMEMSIZE = "meta.localdiskcache.form.maxmemsize";
    private static final String LOCALDISKCACHE_TIMEOUT = "meta.localdiskcache.form.timeout";
    /**
     * Defaults, replaced by system properties when present; a non-numeric value fails class
     * initialization.
     */
    private static int configDiskMaxMemSize = 3072;
    private static int configDiskTimeout = 43200;
    private static boolean mergeRegion = true;

    static {
        enableLocalDiskCache = Boolean.getBoolean("meta.localdiskcache.form.enable");
        String itemSizeStr = System.getProperty(LOCALDISKCACHE_MAXMEMSIZE);
        if (StringUtils.isNotBlank(itemSizeStr)) {
            configDiskMaxMemSize = Integer.parseInt(itemSizeStr);
        }
        String timeoutStr = System.getProperty(LOCALDISKCACHE_TIMEOUT);
        if (StringUtils.isNotBlank(timeoutStr)) {
            configDiskTimeout = Integer.parseInt(timeoutStr);
        }
        // Same property the memory cache reads, so both layers agree on whether regions are merged
        // and on key prefixes.
        mergeRegion = Boolean.getBoolean("meta.localcache.mergeregion");
    }

    private static LocalMemoryCache getLocalDiskCache(String formId) {
        String acctId = CacheKeyUtil.getAcctId();
        String region = ShareMetaUtil.getLocalCacheRegion(acctId, formId);

        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(configDiskTimeout);
        info.setMaxMemSize(configDiskMaxMemSize);
        return getOrCreateLocalCache(info, region);
    }

    private static LocalMemoryCache getOrCreateLocalCache(CacheConfigInfo info, String cacheRegion) {
        String region = cacheRegion;
        if (mergeRegion) {
            region = "metadata";
        }
        // Same region and cache name as the memory layer, but requested with the Disk store type.
        return CacheFactory.getCommonCacheFactory()
                .$getOrCreateLocalMemoryCache(region, "FormMetadata", info, EhcacheStoreType.Disk);
    }

    static String get(RuntimeMetaType metaType, String formId, String key) {
        if (enableLocalDiskCache) {
            String region = getRegion(formId);
            // Within one thread, the first read of a key loads it from disk and later reads of
            // that key are served from the thread cache.
            String cacheKey = FormMetadataLocalCache.getCacheKey(metaType, formId, key);
            // 磁盘缓存读取较慢，同一线程内借助线程缓存复用
            return (String) ThreadCache.get("meta.form." + metaType.getValue() + "." + cacheKey,
                    () -> {
                        return (String) getLocalDiskCache(region).get(cacheKey);
                    });
        }
        return null;
    }

    static void put(RuntimeMetaType metaType, String formId, String key, String val) {
        if (enableLocalDiskCache) {
            String region = getRegion(formId);
            String cacheKey = FormMetadataLocalCache.getCacheKey(metaType, formId, key);
            // The thread cache is refreshed after the disk write so a later get in this thread
            // does not return the previously memoized value.
            getLocalDiskCache(region).put(cacheKey, val);
            //更新线程缓存
            ThreadCache.put("meta.form." + metaType.getValue() + "." + cacheKey, val);
        }
    }

    static void remove(String appGroup, String number) {
        if (!enableLocalDiskCache) {
            return;
        }
        // Builds the same key set as FormMetadataLocalCache.remove, using the given app group
        // rather than the current one.
        List<String> keys = new ArrayList<>(10);
        for (RuntimeMetaType type : RuntimeMetaType.values()) {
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

        String acctId = CacheKeyUtil.getAcctId();
        String region = ShareMetaUtil.getLocalCacheRegion(acctId, number);
        getLocalDiskCache(region).remove(keys.toArray(new String[0]));
    }

    private static String getRegion(String formId) {
        String acctId = CacheKeyUtil.getAcctId();
        return ShareMetaUtil.getLocalCacheRegion(acctId, formId);
    }

    private static String getCacheKey(String appGroup, String formId, RuntimeMetaType runtimeMetaType, String key) {
        return FormMetadataLocalCache.getCacheKey(appGroup, formId, runtimeMetaType, key);
    }
}
