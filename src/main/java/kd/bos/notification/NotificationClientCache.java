/*
 * Stores notification form info in a distributed cache, grouped per account and user. Each entry
 * lives under a type of the form notification.<accountId>.<userId> and a key of the form
 * <notificationId>.notificationinfo, and it holds the object as a JSON string. The put and remove
 * methods take a user id, while the single-item get and clearCache always work on the current
 * request's user. getUserAllNotificationFormInfos deserializes every non-blank entry in one user's
 * group.
 */
package kd.bos.notification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 通知信息需要保存客户端
 */
@SdkPublic
public class NotificationClientCache {
    private static final String CACHE_DISTRIBUTESESSION = "bos_form_core";
    private static final String CACHE_TYPE = "notification";
    private static final String NOTIFICATION_INFO = "notificationinfo";
    /**
     * One cache instance is created when the class loads and is shared by all callers.
     */
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(CACHE_DISTRIBUTESESSION, new DistributeCacheHAPolicy(true, true));


    /**
     * A null userId falls back to the current request's user, so for account 100 and user 7 the
     * type is notification.100.7.
     */
    private static String buildCacheType(String userId) {
        return String.format("%s.%s.%s", CACHE_TYPE, RequestContext.get().getAccountId(), userId==null?RequestContext.get().getUserId():userId);
    }

    private static String buildCacheKey(String notificationId, String key) {
        return String.format("%s.%s", notificationId, key);
    }

    /**
     * 清除本用户通知缓存
     */
    public static void clearCache() {
        String type = buildCacheType(null);
        cache.remove(type);
    }

    /**
     * 清除某个通知
     * @param userId
     * @param notificationId
     */
    public static void removeNotification(String userId, String notificationId){
        String type = buildCacheType(userId);
        // Removes only this notification's info entry; other entries under the same user type
        // stay.
        cache.remove(type, new String[]{buildCacheKey(notificationId, NOTIFICATION_INFO)});
    }

    /**
     * 在用户客户端生成后台任务信息
     * key:任务id
     * @param notificationId
     */
    public static void putNotificationFormInfo(String userId, String notificationId, NotificationFormInfo notificationFormInfo) {
        String type = buildCacheType(userId);
        String key = buildCacheKey(notificationId, NOTIFICATION_INFO);
        String jobInfoStr = SerializationUtils.toJsonString(notificationFormInfo);
        // Entries expire 8 hours after they are written.
        cache.put(type, key, jobInfoStr, 8, TimeUnit.HOURS);
    }

    /**
     * 获取通知任务信息
     * @param notificationId
     */
    public static NotificationFormInfo getNotificationFormInfo(String notificationId) {
        String type = buildCacheType(null);
        String key = buildCacheKey(notificationId, NOTIFICATION_INFO);
        String notificationInfoStr = (String)cache.get(type, key);
        // A missing or blank value yields null rather than an exception.
        if (StringUtils.isBlank(notificationInfoStr))
            return null;
        return (NotificationFormInfo)SerializationUtils.fromJsonString(notificationInfoStr, NotificationFormInfo.class);
    }

    /**
     * 所有通知
     */
    public static List<NotificationFormInfo> getUserAllNotificationFormInfos(String userId){
        List<NotificationFormInfo> notificationFormInfoList = new ArrayList<>(16);
        String type = buildCacheType(userId);
        Map<String, String> all = cache.getAll(type);
        Iterator<Map.Entry<String, String>> iterator = all.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, String> next = iterator.next();
            String notificationInfoStr = next.getValue();
            // Blank values are skipped, so the list can be shorter than the group, and an empty
            // group gives an empty list.
            if (StringUtils.isNotBlank(notificationInfoStr)){
                notificationFormInfoList.add(SerializationUtils.fromJsonString(notificationInfoStr, NotificationFormInfo.class));
            }
        }
        return notificationFormInfoList;
    }
}
