/*
 * Contract for form mutex locks: acquiring and releasing record locks by form, object and group,
 * acquiring and releasing intent locks, and destroying the pages that hold a lock, optionally only
 * the listed pages.
 */
package kd.bos.form.operate;

import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IFormMutexService {

    MutexResult require(String formId, Object objId, String groupId, boolean autoLoadGroupMutex);

    MutexResult releaseMutex();

    String getMutexGroupId(String formId, String groupId);

    IntentMutexResult requireIntent(String entityId, Object objId);

    IntentMutexResult releaseIntent(String variousIntentKey);

    MutexResult destoryLockingPage(String formId, Object objId, String defaultGroup, boolean autoLoadGroupMutex);

    MutexResult destoryLockingPage(String formId, Object objId, String variousGroupId, boolean autoLoadGroupMutex, List<String> pagesToDestroy);
}
