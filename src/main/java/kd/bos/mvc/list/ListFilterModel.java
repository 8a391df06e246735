package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.list.query.SchemeQuery;
import kd.bos.list.query.SchemeWriter;

/**
 * The filter model of a list: the filter schemes of a form per user, kept by
 * {@link SchemeWriter} (one index for the list, one for its F7 list), and the shares of schemes
 * with other users (a share record per scheme, with the users it is shared with and whether each
 * made it a default). Schemes and shares are kept for the life of the process.
 */
public class ListFilterModel implements IFilterModel {

	/** "formId|f7" to the ids of the schemes saved for it, in saving order. */
	private static final Map<String, Set<String>> SCHEME_IDS = new ConcurrentHashMap<>();

	/** Scheme id to its share record. */
	private static final Map<String, Share> SHARES = new ConcurrentHashMap<>();

	private static final AtomicLong SHARE_IDS = new AtomicLong(1000);

	/** One share of a scheme: its id, and per user shared with whether it is that user's default. */
	private static final class Share {
		final long id = SHARE_IDS.incrementAndGet();
		final Map<Long, Boolean> users = new ConcurrentHashMap<>();
	}

	private final String entityId;
	private final boolean lookUp;
	private String formId;
	private FilterObject filterObject;

	/**
	 * A model for the list of that entity; lookUp chooses the F7 schemes.
	 */
	public ListFilterModel(String formId, String entityId, boolean lookUp) {
		this.formId = formId;
		this.entityId = entityId;
		this.lookUp = lookUp;
	}

	@Override
	public void setFormId(String formId) {
		this.formId = formId;
	}

	@Override
	public MainEntityType getDataType() {
		return EntityMetadataCache.getDataEntityType(entityId);
	}

	@Override
	public FilterObject getFilterObject() {
		if (filterObject == null) {
			filterObject = new FilterObject(getDataType());
		}
		return filterObject;
	}

	private static long currentUser() {
		return RequestContext.get().getCurrUserId();
	}

	private Set<String> ids(boolean f7) {
		return SCHEME_IDS.computeIfAbsent(formId + "|" + f7, k -> new CopyOnWriteArraySet<>());
	}

	private List<FilterScheme> schemes(boolean f7, boolean shared) {
		List<FilterScheme> result = new ArrayList<>();
		SchemeQuery query = new SchemeQuery();
		for (String id : ids(f7)) {
			FilterScheme scheme = query.getScheme(id);
			if (scheme == null) {
				continue;
			}
			Share share = SHARES.get(id);
			boolean mine = scheme.getUserId() == currentUser() || scheme.isFixed();
			boolean sharedToMe = share != null && share.users.containsKey(currentUser()) && !mine;
			if (shared ? sharedToMe : mine) {
				result.add(sharedToMe ? copyWithDefault(scheme, share.users.get(currentUser())) : scheme);
			}
		}
		return result;
	}

	/**
	 * The receiver's own copy of a scheme shared with him, with his default.
	 */
	private static FilterScheme copyWithDefault(FilterScheme scheme, boolean isDefault) {
		FilterScheme copy = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(scheme), FilterScheme.class);
		copy.setDefault(isDefault);
		return copy;
	}

	@Override
	public List<FilterScheme> getSchemeList() {
		return schemes(false, false);
	}

	@Override
	public List<FilterScheme> getF7SchemeList() {
		return schemes(true, false);
	}

	@Override
	public List<FilterScheme> getSharedSchemeList() {
		return schemes(false, true);
	}

	@Override
	public List<FilterScheme> getF7SharedSchemeList() {
		return schemes(true, true);
	}

	/**
	 * Shares the scheme with these users (the share dialog's result): users left out lose the
	 * share, the others keep their default.
	 */
	public void shareScheme(String schemeId, List<Long> userIds) {
		FilterScheme scheme = new SchemeQuery().getScheme(schemeId);
		if (scheme == null) {
			throw new IllegalArgumentException("no scheme " + schemeId);
		}
		scheme.setShare(true);
		Share share = SHARES.computeIfAbsent(schemeId, k -> new Share());
		share.users.keySet().retainAll(userIds);
		for (Long userId : userIds) {
			share.users.putIfAbsent(userId, false);
		}
	}

	@Override
	public Map<String, Integer> getShareSchemeMap(long userId, List<String> schemeIds) {
		Map<String, Integer> result = new LinkedHashMap<>();
		for (String id : schemeIds) {
			Share share = SHARES.get(id);
			if (share != null && share.users.containsKey(userId)) {
				result.put(id, share.users.get(userId) ? 1 : 0);
			}
		}
		return result;
	}

	@Override
	public Long getSharedSchemeId(String schemeId) {
		Share share = SHARES.get(schemeId);
		return share == null ? null : share.id;
	}

	@Override
	public void setDefaultScheme(boolean isDefault, String schemeId) {
		Share share = SHARES.get(schemeId);
		if (share != null && share.users.containsKey(currentUser())) {
			share.users.put(currentUser(), isDefault);
		}
	}

	@Override
	public boolean updateScheme(String schemeId, boolean isDefault, StringBuilder errorMessage) {
		return update(false, schemeId, isDefault, errorMessage);
	}

	@Override
	public boolean updateF7Scheme(String schemeId, boolean isDefault, StringBuilder errorMessage) {
		return update(true, schemeId, isDefault, errorMessage);
	}

	/**
	 * Marks the user's scheme as default (and the user's others as not) or unmarks it.
	 */
	private boolean update(boolean f7, String schemeId, boolean isDefault, StringBuilder errorMessage) {
		List<FilterScheme> own = schemes(f7, false);
		FilterScheme target = null;
		for (FilterScheme scheme : own) {
			if (scheme.getId().equals(schemeId)) {
				target = scheme;
			}
		}
		if (target == null || target.isFixed()) {
			errorMessage.append(target == null ? "not a scheme of the user: " : "preset scheme: ").append(schemeId);
			return false;
		}
		if (isDefault) {
			for (FilterScheme scheme : own) {
				if (!scheme.isFixed()) {
					scheme.setDefault(false);
				}
			}
		}
		target.setDefault(isDefault);
		return true;
	}

	@Override
	public boolean saveScheme(FilterScheme filterScheme, StringBuilder errorMessage) {
		if (filterScheme.getUserId() != currentUser()) {
			errorMessage.append("the scheme belongs to another user");
			return false;
		}
		FilterScheme stored = new SchemeQuery().getScheme(filterScheme.getId());
		if (stored != null) {
			filterScheme.setCreateTime(stored.getCreateTime());
			filterScheme.setShare(stored.isShare());
		}
		if (filterScheme.getFormId() == null) {
			filterScheme.setFormId(formId);
		}
		ids(lookUp).add(SchemeWriter.save(filterScheme));
		return true;
	}

	@Override
	public boolean deleteScheme(String schemeId, StringBuilder errorMessage) {
		FilterScheme stored = new SchemeQuery().getScheme(schemeId);
		if (stored != null && stored.getUserId() != currentUser()) {
			errorMessage.append("the scheme belongs to another user");
			return false;
		}
		ids(lookUp).remove(schemeId);
		SHARES.remove(schemeId);
		if (!SchemeWriter.delete(schemeId)) {
			errorMessage.append("no scheme ").append(schemeId);
			return false;
		}
		return true;
	}

	@Override
	public boolean deleteShareUser(String schemeId, StringBuilder errorMessage) {
		Share share = SHARES.get(schemeId);
		if (share == null || share.users.remove(currentUser()) == null) {
			errorMessage.append("the scheme is not shared with the user");
			return false;
		}
		return true;
	}
}
