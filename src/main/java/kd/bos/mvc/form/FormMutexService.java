package kd.bos.mvc.form;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.operate.CoreMutexHelper;
import kd.bos.form.operate.IFormMutexService;
import kd.bos.form.operate.IntentMutexResult;
import kd.bos.form.operate.MutexResult;

/**
 * The mutex service of a view in this process: network locks on (form, object, group) and intent
 * locks on (entity, object), each held by one page at a time. The locks of all views share one
 * table, so a page fails to take what another page holds until it is released or destroyed.
 */
public class FormMutexService implements IFormMutexService {

	/** Lock key to the page id that holds it. */
	private static final Map<String, String> LOCKS = new ConcurrentHashMap<>();

	private final IFormView view;

	public FormMutexService(IFormView view) {
		this.view = view;
	}

	@Override
	public MutexResult require(String formId, Object objId, String groupId, boolean autoLoadGroupMutex) {
		String group = getMutexGroupId(formId, groupId);
		String holder = take(mutexKey(formId, objId, group));
		return new MutexResult(holder == null, group, holder == null ? null : lockedBy(holder));
	}

	/**
	 * Releases every network and intent lock held by this view's page.
	 */
	@Override
	public MutexResult releaseMutex() {
		LOCKS.values().removeIf(view.getPageId()::equals);
		return new MutexResult(true, null, null);
	}

	@Override
	public String getMutexGroupId(String formId, String groupId) {
		return StringUtils.isBlank(groupId) ? CoreMutexHelper.MUTEX_CALL_SOURCE : groupId;
	}

	@Override
	public IntentMutexResult requireIntent(String entityId, Object objId) {
		String key = CoreMutexHelper.INTENT_KEY + entityId + "_" + objId;
		String holder = take(key);
		return holder == null ? new IntentMutexResult(true, key, null) : new IntentMutexResult(false, null, lockedBy(holder));
	}

	@Override
	public IntentMutexResult releaseIntent(String variousIntentKey) {
		boolean released = variousIntentKey != null && LOCKS.remove(variousIntentKey, view.getPageId());
		return new IntentMutexResult(released, variousIntentKey, null);
	}

	@Override
	public MutexResult destoryLockingPage(String formId, Object objId, String defaultGroup, boolean autoLoadGroupMutex) {
		String group = getMutexGroupId(formId, defaultGroup);
		LOCKS.remove(mutexKey(formId, objId, group));
		return new MutexResult(true, group, null);
	}

	/**
	 * Releases the lock only when one of the listed pages holds it (any holder for a null list).
	 */
	@Override
	public MutexResult destoryLockingPage(String formId, Object objId, String variousGroupId, boolean autoLoadGroupMutex,
			List<String> pagesToDestroy) {
		String group = getMutexGroupId(formId, variousGroupId);
		String key = mutexKey(formId, objId, group);
		String holder = LOCKS.get(key);
		if (holder != null && (pagesToDestroy == null || pagesToDestroy.contains(holder))) {
			LOCKS.remove(key, holder);
		}
		return new MutexResult(!LOCKS.containsKey(key), group, null);
	}

	/**
	 * Takes the lock for this page: null when taken (or already held), else the other holder.
	 */
	private String take(String key) {
		String holder = LOCKS.putIfAbsent(key, view.getPageId());
		return holder == null || holder.equals(view.getPageId()) ? null : holder;
	}

	private static String mutexKey(String formId, Object objId, String group) {
		return formId + "_" + objId + "_" + group;
	}

	private static String lockedBy(String pageId) {
		return "The data is locked by page " + pageId + ".";
	}
}
