/*
 * Keeps the ordered list of record primary keys a form can step through, plus the current key and
 * a page index, as strings in the view's page cache. The whole key list is stored as JSON under
 * one key, and per-page lists under a key ending in the page number. addPKValue and delPKValue
 * read the cached list, rebuild it from the "navigation_billids" custom parameter or the parent
 * list view when nothing is cached, edit it and write it back. The getters return null when their
 * key is absent or blank.
 */
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.list.IListView;

import org.apache.commons.beanutils.ConvertUtils;

public class NavigationCache {
	public static final String CacheKey_NavigationPKValues = "navigationPKValues";
	public static final String CacheKey_NavigationPKValues_Page = "navigationPKValues_page";
	public static final String CacheKey_NavigationPageIndex = "navigationPageIndex";
	public static final String CacheKey_NavigationPKValue = "navigationPKValue";

	/**
	 * Returns null rather than an empty list when nothing is cached; addPKValue and delPKValue
	 * rely on that null to decide to rebuild the list from the list page.
	 */
	public static List<Object> getPKValuesFromCache(IFormView view) {
		IPageCache pageCache = (IPageCache) view.getService(IPageCache.class);
		String cacheValue = pageCache.get(CacheKey_NavigationPKValues);
		if (StringUtils.isBlank(cacheValue)) {
			return null;
		}
		List<Object> listData = (List<Object>) SerializationUtils.fromJsonString(cacheValue, List.class);
		return listData;
	}

	/**
	 * Never returns null: a non-blank "navigation_billids" parameter wins, otherwise keys come
	 * from the parent list view, and an empty list is returned when the parent is not a list view
	 * or its bill form's entity type id differs from this view's entity id.
	 */
	public static List<Object> getPKValuesFromListPage(IFormView view) {
		List<Object> pkValues = new ArrayList();
		Set<Object> sets = new HashSet();
		Object pkListCustParam = view.getFormShowParameter().getCustomParams().get("navigation_billids");
		if (StringUtils.isNotBlank(pkListCustParam)) {
			// The parsed parameter list is used as it is, so duplicates in it are kept, unlike the
			// list-view path below.
			pkValues = (List) SerializationUtils.fromJsonString(String.valueOf(pkListCustParam), List.class);
		} else {
			IFormView parentView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
			if (!(parentView instanceof IListView)) {
				return pkValues;
			}
			FormConfig formConfig = FormMetadataCache.getFormConfig(((IListView) parentView).getBillFormId());
			if (!StringUtils.equals(view.getEntityId(), formConfig.getEntityTypeId())) {
				return pkValues;
			}
			List<ListSelectedRow> allRows = ((IListView) parentView).getCurrentListAllRowCollection();

			// The set drops repeated keys while keeping first-seen order, e.g. rows with keys 5,
			// 7, 5 give [5, 7].
			for (ListSelectedRow row : allRows) {
				if (!sets.contains(row.getPrimaryKeyValue())) {
					sets.add(row.getPrimaryKeyValue());
					pkValues.add(row.getPrimaryKeyValue());
				}
			}
		}
		return pkValues;
	}

	public static List<Object> getPKValuesByPage(IFormView view, int pageIndex) {
		IPageCache pageCache = (IPageCache) view.getService(IPageCache.class);
		// The key is built by plain concatenation, so page 3 is stored under
		// "navigationPKValues_page3", the same text as CacheKey_NavigationPKValues_Page followed
		// by the number.
		String cacheValue = pageCache.get("navigationPKValues_page" + pageIndex);
		if (StringUtils.isBlank(cacheValue)) {
			return null;
		}
		List<Object> listData = (List<Object>) SerializationUtils.fromJsonString(cacheValue, List.class);
		return listData;
	}

	public static void putPKValuesByPage(IFormView view, int pageIndex, List<Object> pkValues) {
		IPageCache pageCache = (IPageCache) view.getService(IPageCache.class);
		pageCache.put("navigationPKValues_page" + pageIndex, SerializationUtils.toJsonString(pkValues));
	}

	public static void putCachePKValues(IFormView view, List<Object> pkValues) {
		IPageCache pageCache = (IPageCache) view.getService(IPageCache.class);
		pageCache.put(CacheKey_NavigationPKValues, SerializationUtils.toJsonString(pkValues));
	}

	public static Integer getCachePageIndex(IFormView view) {
		IPageCache pageCache = (IPageCache) view.getService(IPageCache.class);
		String cacheValue = pageCache.get(CacheKey_NavigationPageIndex);
		if (StringUtils.isNotBlank(cacheValue)) {
			// Integer.valueOf throws NumberFormatException on non-numeric text; putCachePageIndex
			// only ever stores a decimal int.
			return Integer.valueOf(cacheValue);
		}
		return null;
	}

	public static void putCachePageIndex(IFormView view, int pageIndex) {
		IPageCache pageCache = (IPageCache) view.getService(IPageCache.class);
		pageCache.put(CacheKey_NavigationPageIndex, String.valueOf(pageIndex));
	}

	public static Object getCachePKValue(IFormView view) {
		IPageCache pageCache = (IPageCache) view.getService(IPageCache.class);
		String cacheValue = pageCache.get(CacheKey_NavigationPKValue);
		if (StringUtils.isNotBlank(cacheValue)) {
			// The cache holds only strings, so the value is converted to the primary key's
			// property type, e.g. "1001" becomes the Long 1001 when that type is Long.
			Object pkValue = cacheValue;
			if (pkValue.getClass() != view.getModel().getDataEntityType().getPrimaryKey().getPropertyType()) {
				pkValue = ConvertUtils.convert(pkValue, view.getModel().getDataEntityType().getPrimaryKey().getPropertyType());
			}
			return pkValue;
		}
		return null;
	}

	public static void putCachePKValue(IFormView view, Object pkValue) {
		IPageCache pageCache = (IPageCache) view.getService(IPageCache.class);
		// pkValue must not be null, since toString is called on it.
		pageCache.put(CacheKey_NavigationPKValue, pkValue.toString());
	}

	public static void addPKValue(IFormView view, Object pkValue) {
		IPageCache pageCache = (IPageCache) view.getService(IPageCache.class);

		// The list is written back only when it was rebuilt or gained a key; adding a key already
		// in the cached list writes nothing.
		boolean refreshCache = false;
		List<Object> pkValues = getPKValuesFromCache(view);
		if (pkValues == null) {
			pkValues = getPKValuesFromListPage(view);
			refreshCache = true;
		}
		// contains compares with equals, so a key is only treated as present when an equal object
		// of the same type is already in the list.
		if (!pkValues.contains(pkValue)) {
			pkValues.add(pkValue);
			refreshCache = true;
		}
		if (refreshCache)
			pageCache.put(CacheKey_NavigationPKValues, SerializationUtils.toJsonString(pkValues));
	}

	public static void delPKValue(IFormView view, Object pkValue) {
		List<Object> pkValues = getPKValuesFromCache(view);
		if (pkValues == null) {
			pkValues = getPKValuesFromListPage(view);
		}
		// Only the first occurrence is removed.
		int index = pkValues.indexOf(pkValue);
		if (index >= 0) {
			pkValues.remove(index);
		}

		IPageCache pageCache = (IPageCache) view.getService(IPageCache.class);
		// The list is written back even when the key was absent, which also stores a list freshly
		// rebuilt from the list page.
		pageCache.put(CacheKey_NavigationPKValues, SerializationUtils.toJsonString(pkValues));
	}
}
