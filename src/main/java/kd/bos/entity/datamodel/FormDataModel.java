package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeSetItemValueEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.datamodel.events.PropChangedContainer;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.entryfilter.EntryQueryParam;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.userconfig.UserConfigWriter;

/**
 * The data model of a form, held in memory: one {@link DynamicObject} of the form's main entity
 * type with its entry rows, the current row of each entry, the entries' filter and sort, context
 * variables and the model's services.
 * <p>
 * Listeners register with the {@link ModelEventProxy} the model offers as a service
 * ({@code getService(ModelEventProxy.class)}, as form plugins do when bound to the view); the
 * {@link PropChangedContainer} service passes property changes on to them. Other services (the
 * page cache) are added by the host with {@link #addService}. Values set through the model fire
 * propertyChanged when they change; added and deleted rows fire the row events. No change event
 * fires between {@link #beginInit()} and {@link #endInit()}.
 * <p>
 * Entry fields address a row of their entry; row -1 stands for the entry's current row, which is
 * the first row until another is set. A sub entry's rows are those of the current row of its
 * parent entry. All rows are held in memory, so the table cache is not used.
 */
public class FormDataModel implements IDataModel {

	private static final int ENTRY_PAGE_SIZE = 100;

	private final MainEntityType entityType;

	private DynamicObject dataEntity;

	private final ModelEventProxy eventProxy = new ModelEventProxy();

	private final PropChangedContainer propChangedContainer = new PropChangedContainer(eventProxy);

	private final Map<Class<?>, Object> services = new HashMap<>();

	private final Map<String, Object> contextVariables = new HashMap<>();

	private final Map<String, Integer> currentRows = new HashMap<>();

	private final Map<String, EntryQueryParam> entryQueryParams = new HashMap<>();

	private final Set<String> changedFields = new LinkedHashSet<>();

	private int initCount;

	/**
	 * A model of the entity's runtime type; fails with metaNotFound when the entity has none.
	 */
	public FormDataModel(String entityId) {
		this(requireType(entityId));
	}

	public FormDataModel(MainEntityType entityType) {
		if (entityType == null) {
			throw new KDException(BosErrorCode.nullError, "entityType");
		}
		this.entityType = entityType;
		services.put(ModelEventProxy.class, eventProxy);
		services.put(PropChangedContainer.class, propChangedContainer);
	}

	private static MainEntityType requireType(String entityId) {
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
		if (type == null) {
			throw new KDException(BosErrorCode.metaNotFound, entityId);
		}
		return type;
	}

	// ---- data life cycle

	/**
	 * Creates the form's new data: listeners' createNewData may hand over a data entity,
	 * otherwise a new one with the default values of the fields is made; then afterCreateNewData
	 * fires. The new data counts as unchanged. Returns it.
	 */
	public DynamicObject createNewData() {
		BizDataEventArgs e = new BizDataEventArgs(this);
		eventProxy.fireCreateNewData(e);
		DynamicObject obj = e.getDataEntity() instanceof DynamicObject ? (DynamicObject) e.getDataEntity()
				: new DynamicObject(entityType);
		setDataEntity(obj);
		eventProxy.fireAfterCreateNewData(new EventObject(this));
		changedFields.clear();
		return obj;
	}

	/**
	 * Loads the stored record with that primary key (a copy, through
	 * {@link BusinessDataReader}) as the form's data. Fails when there is no such record.
	 */
	public DynamicObject load(Object pkId) {
		DynamicObject obj = BusinessDataReader.loadSingle(pkId, entityType);
		if (obj == null) {
			throw new KDException(BosErrorCode.bOS,
					"No record " + pkId + " of " + entityType.getName() + " exists");
		}
		setDataEntity(obj);
		return obj;
	}

	/**
	 * Makes the object the form's data: entry current rows start over and the data counts as
	 * unchanged.
	 */
	private void setDataEntity(DynamicObject obj) {
		this.dataEntity = obj;
		currentRows.clear();
		changedFields.clear();
	}

	/**
	 * Adds a service of the model (for example the page cache of the view it belongs to).
	 */
	public <T> void addService(Class<T> serviceType, T service) {
		services.put(serviceType, service);
	}

	@Override
	public <T> T getService(Class<T> serviceType) {
		return serviceType.cast(services.get(serviceType));
	}

	@Override
	public MainEntityType getDataEntityType() {
		return entityType;
	}

	@Override
	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	/**
	 * The form's data entity; the entry rows are always held in it.
	 */
	@Override
	public DynamicObject getDataEntity(boolean includeEntry) {
		return dataEntity;
	}

	@Override
	public IDataEntityProperty getProperty(String name) {
		return entityType.findProperty(name);
	}

	// ---- values

	@Override
	public Object getValue(String name) {
		return getValue(name, -1);
	}

	/**
	 * The value of the field in the row; names the model has no property for are read from the
	 * header (dotted paths, "x_id"). Null when the row does not exist.
	 */
	@Override
	public Object getValue(String name, int rowIndex) {
		IDataEntityProperty property = getProperty(name);
		if (property == null) {
			return dataEntity == null ? null : dataEntity.get(name);
		}
		DynamicObject owner = rowOf(property.getParent(), rowIndex, -1);
		return owner == null ? null : property.getValue(owner);
	}

	@Override
	public void setValue(String name, Object value) {
		setValue(name, value, -1, -1);
	}

	@Override
	public void setValue(String name, Object value, int rowIndex) {
		setValue(name, value, rowIndex, -1);
	}

	@Override
	public void setValue(String name, Object value, int rowIndex, int parentRowIndex) {
		IDataEntityProperty property = requireProperty(name);
		setValue(property, requireRow(property.getParent(), rowIndex, parentRowIndex), value);
	}

	/**
	 * Sets the value (converted to the property's type; a referenced record may be given by its
	 * primary key) and fires propertyChanged when it changed.
	 */
	@Override
	public void setValue(IDataEntityProperty property, DynamicObject dataEntity, Object value) {
		Object newValue = convert(property, value);
		Object oldValue = property.getValue(dataEntity);
		if (sameValue(oldValue, newValue)) {
			return;
		}
		property.setValue(dataEntity, newValue);
		changedFields.add(property.getName());
		if (isInitialized()) {
			ChangeData change = new ChangeData(rowIndexOf(dataEntity), parentRowIndexOf(dataEntity), dataEntity,
					oldValue, newValue);
			propChangedContainer.raise(new PropertyChangedArgs(property, new ChangeData[] { change }));
		}
	}

	@Override
	public void setItemValueByID(String name, Object pkValue, int rowIndex, List<QFilter> filters) {
		IDataEntityProperty property = requireProperty(name);
		DynamicObject owner = requireRow(property.getParent(), rowIndex, -1);
		DynamicObject record = null;
		DynamicObjectType type = referencedType(property);
		if (!isEmptyKey(pkValue) && type != null) {
			for (DynamicObject candidate : BusinessDataReader.loadFromCache(new Object[] { pkValue }, type).values()) {
				if (meets(candidate, filters)) {
					record = candidate;
					break;
				}
			}
		}
		setValue(property, owner, record);
	}

	/**
	 * Sets a referenced record by its number (or, failing that, its name) among the records that
	 * meet the filters and those the beforeSetItemValueByNumber listeners add; no match clears
	 * the field.
	 */
	@Override
	public void setItemValueByNumber(String name, String number, int rowIndex, List<QFilter> filters) {
		IDataEntityProperty property = requireProperty(name);
		DynamicObject owner = requireRow(property.getParent(), rowIndex, -1);
		DynamicObjectType type = referencedType(property);
		if (number == null || number.trim().isEmpty() || type == null) {
			setValue(property, owner, null);
			return;
		}
		List<QFilter> allFilters = new ArrayList<>();
		if (filters != null) {
			allFilters.addAll(filters);
		}
		if (isInitialized()) {
			BeforeSetItemValueEventArgs e = new BeforeSetItemValueEventArgs(property, owner, number);
			eventProxy.fireBeforeSetItemValueByNumber(e);
			allFilters.addAll(e.getQFilters());
		}
		String numberKey = "number";
		String nameKey = "name";
		if (type instanceof BasedataEntityType) {
			BasedataEntityType basedataType = (BasedataEntityType) type;
			numberKey = basedataType.getSearchNumberKey() == null ? numberKey : basedataType.getSearchNumberKey();
			nameKey = basedataType.getNameProperty() == null ? nameKey : basedataType.getNameProperty();
		}
		Collection<DynamicObject> candidates = BusinessDataReader
				.loadFromCache(type.getName(), allFilters.toArray(new QFilter[0])).values();
		DynamicObject found = null;
		for (DynamicObject candidate : candidates) {
			if (number.equals(textOf(candidate.get(numberKey)))) {
				found = candidate;
				break;
			}
		}
		if (found == null) {
			for (DynamicObject candidate : candidates) {
				if (number.equals(textOf(candidate.get(nameKey)))) {
					found = candidate;
					break;
				}
			}
		}
		setValue(property, owner, found);
	}

	@Override
	public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, Object[] pkValues) {
		return BusinessDataReader.loadFromCache(pkValues, type);
	}

	@Override
	public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, List<QFilter> filters) {
		return BusinessDataReader.loadFromCache(type,
				filters == null ? new QFilter[0] : filters.toArray(new QFilter[0]));
	}

	// ---- entries

	@Override
	public int getEntryRowCount(String entryKey) {
		return getEntryEntity(entryKey).size();
	}

	/**
	 * The rows of the entry (of the current row of the parent entry for a sub entry); an empty
	 * detached collection when there is no data or no parent row.
	 */
	@Override
	public DynamicObjectCollection getEntryEntity(String entryKey) {
		EntryProp entryProp = requireEntryProp(entryKey);
		DynamicObjectCollection rows = rowsOf(entryProp, -1);
		return rows == null ? new DynamicObjectCollection(entryProp.getItemType(), null) : rows;
	}

	@Override
	public DynamicObject[] getEntryEntity(String entryKey, int startRowIndex, int endRowIndex) {
		DynamicObjectCollection rows = getEntryEntity(entryKey);
		int start = Math.max(startRowIndex, 0);
		int end = Math.min(endRowIndex, rows.size());
		return start >= end ? new DynamicObject[0] : rows.subList(start, end).toArray(new DynamicObject[0]);
	}

	@Override
	public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
		DynamicObjectCollection rows = getEntryEntity(entryKey);
		return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
	}

	/**
	 * The current row of the entry: the one set (kept within the rows), else the first; -1 when
	 * the entry has no rows, no row was made current or the name is no entry.
	 */
	@Override
	public int getEntryCurrentRowIndex(String entryKey) {
		EntryProp entryProp = findEntryProp(entryKey);
		if (entryProp == null) {
			return -1;
		}
		DynamicObjectCollection rows = rowsOf(entryProp, -1);
		int count = rows == null ? 0 : rows.size();
		Integer stored = currentRows.get(entryProp.getName());
		if (count == 0 || stored != null && stored < 0) {
			return -1;
		}
		return stored == null ? 0 : Math.min(stored, count - 1);
	}

	/**
	 * Makes the row current; the sub entries of the entry start again at their first row.
	 */
	@Override
	public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
		EntryProp entryProp = requireEntryProp(entryKey);
		currentRows.put(entryProp.getName(), rowIndex);
		forgetSubEntryRows(entryProp.getItemType());
	}

	@Override
	public int createNewEntryRow(String entryKey) {
		return insertRows(entryKey, -1, 1)[0];
	}

	@Override
	public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
		return insertRows(entryKey, -1, rowCount);
	}

	/**
	 * Inserts the rows after the given row (at the end when it is the last row or no row).
	 */
	@Override
	public int[] appendEntryRow(String entryKey, int rowIndex, int rowCount) {
		return insertRows(entryKey, rowIndex, rowCount);
	}

	/**
	 * Adds new rows with the default values of the entry's fields and fires afterAddRow.
	 */
	private int[] insertRows(String entryKey, int afterRow, int rowCount) {
		EntryProp entryProp = requireEntryProp(entryKey);
		DynamicObjectCollection rows = rowsOf(entryProp, -1);
		if (rows == null) {
			throw new KDException(BosErrorCode.bOS, "No data holds the rows of entry " + entryProp.getName());
		}
		if (rowCount <= 0) {
			return new int[0];
		}
		boolean atEnd = afterRow < 0 || afterRow >= rows.size() - 1;
		int start = atEnd ? rows.size() : afterRow + 1;
		int[] indexes = new int[rowCount];
		RowDataEntity[] added = new RowDataEntity[rowCount];
		for (int i = 0; i < rowCount; i++) {
			DynamicObject row = new DynamicObject(entryProp.getItemType());
			rows.add(start + i, row);
			indexes[i] = start + i;
			added[i] = new RowDataEntity(start + i, row);
		}
		renumber(rows);
		Integer current = currentRows.get(entryProp.getName());
		if (current != null && current >= start) {
			currentRows.put(entryProp.getName(), current + rowCount);
		}
		changedFields.add(entryProp.getName());
		if (isInitialized()) {
			eventProxy.fireAfterAddRow(new AfterAddRowEventArgs(entryProp, added, atEnd ? -1 : afterRow));
		}
		return indexes;
	}

	/**
	 * Keeps the "seq" field of the rows, where the entry has one, equal to their position.
	 */
	private static void renumber(DynamicObjectCollection rows) {
		for (int i = 0; i < rows.size(); i++) {
			DynamicObject row = rows.get(i);
			if (row.getDynamicObjectType().getProperties().containsKey("seq")) {
				row.set("seq", i + 1);
			}
		}
	}

	/**
	 * The row itself and the rows that follow it (an entry here holds no row tree, so there
	 * are no children to skip).
	 */
	@Override
	public int[] getEntryNextRows(String entryKey, int rowIndex, boolean includeChildren) {
		int count = getEntryRowCount(entryKey);
		int start = Math.max(rowIndex, 0);
		int[] indexes = new int[Math.max(count - start, 0)];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = start + i;
		}
		return indexes;
	}

	/**
	 * Deletes the existing rows among the given ones; beforeDeleteRow may cancel, afterDeleteRow
	 * gets the rows deleted.
	 */
	@Override
	public void deleteEntryRows(String entryKey, int[] rowIndexs) {
		EntryProp entryProp = requireEntryProp(entryKey);
		DynamicObjectCollection rows = rowsOf(entryProp, -1);
		if (rows == null || rowIndexs == null) {
			return;
		}
		TreeSet<Integer> valid = new TreeSet<>();
		for (int rowIndex : rowIndexs) {
			if (rowIndex >= 0 && rowIndex < rows.size()) {
				valid.add(rowIndex);
			}
		}
		if (valid.isEmpty()) {
			return;
		}
		int[] indexes = new int[valid.size()];
		int i = 0;
		for (Integer rowIndex : valid) {
			indexes[i++] = rowIndex;
		}
		if (isInitialized()) {
			BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(entryProp, indexes.clone());
			eventProxy.fireBeforeDeleteRow(before);
			if (before.isCancel()) {
				return;
			}
		}
		DynamicObject[] deleted = new DynamicObject[indexes.length];
		for (i = 0; i < indexes.length; i++) {
			deleted[i] = rows.get(indexes[i]);
		}
		for (Integer rowIndex : valid.descendingSet()) {
			rows.remove(rowIndex.intValue());
		}
		renumber(rows);
		Integer current = currentRows.get(entryProp.getName());
		if (current != null && current > 0) {
			currentRows.put(entryProp.getName(), current - valid.headSet(current).size());
		}
		forgetSubEntryRows(entryProp.getItemType());
		changedFields.add(entryProp.getName());
		if (isInitialized()) {
			eventProxy.fireAfterDeleteRow(new AfterDeleteRowEventArgs(entryProp, indexes, deleted));
		}
	}

	/**
	 * All rows are held in the data entity.
	 */
	@Override
	public boolean useTableCache() {
		return false;
	}

	/**
	 * All rows of an entry are loaded as one batch starting at row 0.
	 */
	@Override
	public EntryInfo getEntryPageInfo(String entryKey) {
		int count = getEntryRowCount(entryKey);
		return new EntryInfo(Math.max(getEntryPageSize(), count), count, 0);
	}

	@Override
	public int getEntryPageSize() {
		return ENTRY_PAGE_SIZE;
	}

	@Override
	public boolean isFilterAndSortModel(String entryKey) {
		EntryQueryParam param = getEntryQueryParam(entryKey);
		return param != null && param.needFilterAndSort();
	}

	/**
	 * Keeps the entry's filter and sort (null drops it); the filtered views apply it.
	 */
	@Override
	public void filterEntry(String entryKey, EntryQueryParam entryQueryParam) {
		String key = requireEntryProp(entryKey).getName();
		if (entryQueryParam == null) {
			entryQueryParams.remove(key);
		} else {
			entryQueryParams.put(key, entryQueryParam);
		}
	}

	@Override
	public EntryQueryParam getEntryQueryParam(String entryKey) {
		EntryProp entryProp = findEntryProp(entryKey);
		return entryProp == null ? null : entryQueryParams.computeIfAbsent(entryProp.getName(), k -> new EntryQueryParam());
	}

	@Override
	public int getFilterEntryRowCount(String entryKey) {
		return filteredRows(entryKey).size();
	}

	@Override
	public DynamicObject[] getFilterEntryRows(String entryKey, int startIndex, int endIndex) {
		DynamicObjectCollection rows = getEntryEntity(entryKey);
		List<Integer> keys = getFilterEntryRowKeys(entryKey, startIndex, endIndex);
		DynamicObject[] result = new DynamicObject[keys.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = rows.get(keys.get(i));
		}
		return result;
	}

	@Override
	public List<Integer> getFilterEntryRowKeys(String entryKey, int startIndex, int endIndex) {
		List<Integer> filtered = filteredRows(entryKey);
		int start = Math.max(startIndex, 0);
		int end = Math.min(endIndex, filtered.size());
		return start >= end ? new ArrayList<>() : new ArrayList<>(filtered.subList(start, end));
	}

	/**
	 * The positions in the filtered view of those of the rows that pass the filter.
	 */
	@Override
	public List<Integer> getFilterIndexByRowKeys(String entryKey, List<Integer> rowKeys) {
		List<Integer> filtered = filteredRows(entryKey);
		List<Integer> positions = new ArrayList<>();
		if (rowKeys != null) {
			for (Integer rowKey : rowKeys) {
				int position = rowKey == null ? -1 : filtered.indexOf(rowKey);
				if (position >= 0) {
					positions.add(position);
				}
			}
		}
		return positions;
	}

	private List<Integer> filteredRows(String entryKey) {
		return EntryRowQuery.apply(getEntryEntity(entryKey), getEntryQueryParam(entryKey));
	}

	/**
	 * Sets the header field each of the given entry fields is summed to (its summary-to field)
	 * to the sum of the field over the entry's rows. The keys may come as "a,b" or "[a, b]"; the
	 * old and new values are not needed, since the rows hold the new values.
	 */
	@Override
	public void totalEntriesByCondition(String fieldKeys, List<Tuple<BigDecimal, BigDecimal>> values) {
		if (fieldKeys == null || dataEntity == null) {
			return;
		}
		for (String key : fieldKeys.replace("[", "").replace("]", "").split(",")) {
			IDataEntityProperty property = getProperty(key.trim());
			if (!(property instanceof DecimalProp) || ((DecimalProp) property).getSummaryToField() == null) {
				continue;
			}
			String targetKey = ((DecimalProp) property).getSummaryToField().getFieldKey();
			IDataEntityProperty target = targetKey == null ? null : getProperty(targetKey);
			EntryProp entryProp = findEntryProp(property.getParent() == null ? null : property.getParent().getName());
			if (target == null || entryProp == null) {
				continue;
			}
			BigDecimal total = BigDecimal.ZERO;
			for (DynamicObject row : getEntryEntity(entryProp.getName())) {
				Object value = property.getValue(row);
				if (value != null) {
					total = total.add(value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString()));
				}
			}
			DynamicObject owner = rowOf(target.getParent(), -1, -1);
			if (owner != null) {
				setValue(target, owner, total);
			}
		}
	}

	// ---- state

	/**
	 * Whether a value was set, or a row added or deleted, since the data was created or loaded.
	 */
	@Override
	public boolean getDataChanged() {
		return !changedFields.isEmpty();
	}

	/**
	 * The names of the changed fields and entries, comma separated; empty when nothing changed.
	 */
	@Override
	public String getChangeDesc() {
		return String.join(",", changedFields);
	}

	/**
	 * The model is held in memory with its view, so there is no cache to write.
	 */
	@Override
	public void updateCache() {
	}

	/**
	 * The rows are held in the data entity, so there is no cache to write.
	 */
	@Override
	public void updateEntryCache(DynamicObjectCollection entryRows) {
	}

	@Override
	public boolean isInitialized() {
		return initCount == 0;
	}

	@Override
	public void beginInit() {
		initCount++;
	}

	@Override
	public void endInit() {
		if (initCount > 0) {
			initCount--;
		}
	}

	@Override
	public Object getContextVariable(String name) {
		return contextVariables.get(name);
	}

	@Override
	public void putContextVariable(String name, Object value) {
		contextVariables.put(name, value);
	}

	@Override
	public void removeContextVariable(String name) {
		contextVariables.remove(name);
	}

	/**
	 * Saves the setting under the key for the user through the user config store.
	 */
	@Override
	public void setCurrUserSetting(long userId, String key, String setting) {
		UserConfig config = new UserConfig();
		config.setUserId(userId);
		config.setKey(key);
		config.setSetting(setting);
		StringBuilder error = new StringBuilder();
		if (!new UserConfigWriter().saveUserConfig(config, error)) {
			throw new KDException(BosErrorCode.bOS, error.toString());
		}
	}

	// ---- helpers

	private IDataEntityProperty requireProperty(String name) {
		IDataEntityProperty property = getProperty(name);
		if (property == null && name.endsWith("_id")) {
			// "p_id" names the record of the complex property p by its id, as DynamicObject.get reads it
			IDataEntityProperty ref = getProperty(name.substring(0, name.length() - 3));
			property = ref instanceof IComplexProperty ? ref : null;
		}
		if (property == null) {
			throw new KDException(BosErrorCode.bOS, "Entity " + entityType.getName() + " has no field " + name);
		}
		return property;
	}

	private EntryProp findEntryProp(String entryKey) {
		IDataEntityProperty property = entryKey == null ? null : getProperty(entryKey);
		return property instanceof EntryProp ? (EntryProp) property : null;
	}

	private EntryProp requireEntryProp(String entryKey) {
		EntryProp entryProp = findEntryProp(entryKey);
		if (entryProp == null) {
			throw new KDException(BosErrorCode.bOS, "Entity " + entityType.getName() + " has no entry " + entryKey);
		}
		return entryProp;
	}

	/**
	 * The entry property whose rows are of the given type, or null for the main type.
	 */
	private static EntryProp entryPropOf(IDataEntityType type) {
		IDataEntityType parent = type == null ? null : type.getParent();
		if (parent == null) {
			return null;
		}
		for (IDataEntityProperty property : parent.getProperties()) {
			if (property instanceof EntryProp && ((EntryProp) property).getItemType() == type) {
				return (EntryProp) property;
			}
		}
		return null;
	}

	/**
	 * The data entity of the type: the header for the main type, else the row of the entry of
	 * that type (-1: the current row) under the given row of the parent entry (-1: its current
	 * row). Null when a row is missing or there is no data.
	 */
	private DynamicObject rowOf(IDataEntityType type, int rowIndex, int parentRowIndex) {
		if (dataEntity == null) {
			return null;
		}
		EntryProp entryProp = entryPropOf(type);
		if (entryProp == null) {
			return dataEntity;
		}
		DynamicObjectCollection rows = rowsOf(entryProp, parentRowIndex);
		int index = rowIndex < 0 ? getEntryCurrentRowIndex(entryProp.getName()) : rowIndex;
		return rows != null && index >= 0 && index < rows.size() ? rows.get(index) : null;
	}

	private DynamicObject requireRow(IDataEntityType type, int rowIndex, int parentRowIndex) {
		if (dataEntity == null) {
			throw new KDException(BosErrorCode.bOS, "The model of " + entityType.getName() + " holds no data");
		}
		DynamicObject row = rowOf(type, rowIndex, parentRowIndex);
		if (row == null) {
			throw new KDException(BosErrorCode.bOS,
					"Entry " + (type == null ? null : type.getName()) + " has no row " + rowIndex);
		}
		return row;
	}

	/**
	 * The rows of the entry under the given row of its parent entry (-1: the current row), or
	 * null when that row or the data is missing.
	 */
	private DynamicObjectCollection rowsOf(EntryProp entryProp, int parentRowIndex) {
		DynamicObject owner = rowOf(entryProp.getParent(), parentRowIndex, -1);
		return owner == null ? null : (DynamicObjectCollection) entryProp.getValue(owner);
	}

	/**
	 * Forgets the current rows of the sub entries of the entry type, depth first.
	 */
	private void forgetSubEntryRows(DynamicObjectType entryType) {
		if (entryType == null) {
			return;
		}
		for (IDataEntityProperty property : entryType.getProperties()) {
			if (property instanceof EntryProp) {
				currentRows.remove(property.getName());
				forgetSubEntryRows(((EntryProp) property).getItemType());
			}
		}
	}

	/**
	 * The index of the row in its entry; -1 for the header.
	 */
	private static int rowIndexOf(DynamicObject row) {
		EntryProp entryProp = entryPropOf(row.getDataEntityType());
		if (entryProp == null || !(row.getParent() instanceof DynamicObject)) {
			return -1;
		}
		List<DynamicObject> rows = (DynamicObjectCollection) entryProp.getValue(row.getParent());
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i) == row) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The index of the parent row of a sub-entry row; -1 otherwise.
	 */
	private static int parentRowIndexOf(DynamicObject row) {
		Object parent = row.getParent();
		if (!(parent instanceof DynamicObject) || entryPropOf(((DynamicObject) parent).getDataEntityType()) == null) {
			return -1;
		}
		return rowIndexOf((DynamicObject) parent);
	}

	private static DynamicObjectType referencedType(IDataEntityProperty property) {
		IDataEntityType type = null;
		if (property instanceof IComplexProperty) {
			type = ((IComplexProperty) property).getComplexType();
		} else if (property instanceof MulBasedataProp) {
			IDataEntityProperty refProp = ((MulBasedataProp) property).getRefBaseProp();
			type = refProp instanceof IComplexProperty ? ((IComplexProperty) refProp).getComplexType() : null;
		}
		return type instanceof DynamicObjectType ? (DynamicObjectType) type : null;
	}

	/**
	 * The value in the property's type: a referenced record from its primary key, the rows of a
	 * multi base data field from primary keys, a multi-language text from a text or map, other
	 * values converted to the value type.
	 */
	@SuppressWarnings("unchecked")
	private Object convert(IDataEntityProperty property, Object value) {
		if (value == null) {
			return null;
		}
		if (property instanceof IComplexProperty) {
			if (value instanceof DynamicObject) {
				return value;
			}
			DynamicObjectType type = referencedType(property);
			if (isEmptyKey(value) || type == null) {
				return null;
			}
			Map<Object, DynamicObject> found = BusinessDataReader.loadFromCache(new Object[] { value }, type);
			return found.isEmpty() ? null : found.values().iterator().next();
		}
		if (property instanceof ICollectionProperty) {
			if (value instanceof DynamicObjectCollection || !(property instanceof MulBasedataProp)) {
				return value;
			}
			return multiBasedataRows((MulBasedataProp) property, value);
		}
		Class<?> valueType = property.getPropertyType();
		if (valueType == null || valueType == Object.class || valueType.isInstance(value)) {
			return value;
		}
		if (valueType.isAssignableFrom(LocaleString.class)) {
			return value instanceof Map ? LocaleString.fromMap((Map<String, String>) value)
					: new LocaleString(value.toString());
		}
		if (value instanceof String && ((String) value).trim().isEmpty() && valueType != String.class) {
			return null;
		}
		return TypeUtils.cast(value, valueType, ParserConfig.getGlobalInstance());
	}

	/**
	 * Rows of a multi base data field, one per referenced record; the value gives the records or
	 * their keys (an array, a collection or one key).
	 */
	private DynamicObjectCollection multiBasedataRows(MulBasedataProp property, Object value) {
		DynamicObjectType itemType = property.getItemType();
		IDataEntityProperty refProp = property.getRefBaseProp();
		DynamicObjectCollection rows = new DynamicObjectCollection(itemType, null);
		if (itemType == null || refProp == null) {
			return rows;
		}
		List<Object> items = value instanceof Object[] ? Arrays.asList((Object[]) value)
				: value instanceof Collection ? new ArrayList<>((Collection<?>) value)
						: value instanceof Map ? new ArrayList<>(((Map<?, ?>) value).values())
								: Arrays.asList(value);
		for (Object item : items) {
			Object record = convert(refProp, item);
			if (record != null) {
				DynamicObject row = new DynamicObject(itemType);
				refProp.setValue(row, record);
				rows.add(row);
			}
		}
		return rows;
	}

	private static boolean sameValue(Object oldValue, Object newValue) {
		if (oldValue == newValue) {
			return true;
		}
		if (oldValue == null || newValue == null) {
			return false;
		}
		if (oldValue instanceof BigDecimal && newValue instanceof BigDecimal) {
			return ((BigDecimal) oldValue).compareTo((BigDecimal) newValue) == 0;
		}
		if (oldValue instanceof DynamicObject && newValue instanceof DynamicObject) {
			Object oldKey = ((DynamicObject) oldValue).getPkValue();
			return oldKey != null && oldKey.equals(((DynamicObject) newValue).getPkValue())
					&& ((DynamicObject) oldValue).getDataEntityType().getName()
							.equals(((DynamicObject) newValue).getDataEntityType().getName());
		}
		if (oldValue instanceof DynamicObjectCollection || newValue instanceof DynamicObjectCollection) {
			return false;
		}
		return Objects.equals(oldValue, newValue);
	}

	private static boolean isEmptyKey(Object key) {
		if (key == null || key.toString().trim().isEmpty()) {
			return true;
		}
		return key instanceof Number && new BigDecimal(key.toString()).signum() == 0;
	}

	private static boolean meets(DynamicObject record, List<QFilter> filters) {
		if (filters != null) {
			for (QFilter filter : filters) {
				if (filter != null && !filter.test(record)) {
					return false;
				}
			}
		}
		return true;
	}

	private static String textOf(Object value) {
		if (value instanceof LocaleString) {
			return ((LocaleString) value).getLocaleValue();
		}
		return value == null ? null : value.toString();
	}
}
