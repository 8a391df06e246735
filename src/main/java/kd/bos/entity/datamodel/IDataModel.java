package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.entryfilter.EntryQueryParam;
import kd.bos.orm.query.QFilter;

/**
 * The data model of a form: one data entity of the form's main entity type with its entries,
 * the current row of each entry, filtered and sorted views of entries, paged entry loading,
 * per-model context variables and the services (page cache, model event proxy, property-change
 * container) that belong to the model. Values set through the model fire the model events.
 *
 * <p>Row indexes are absolute indexes in an entry; -1 stands for the header or, for entry
 * fields, for the entry's current row.</p>
 */
public interface IDataModel {

	/**
	 * The main entity type of the form.
	 */
	MainEntityType getDataEntityType();

	/**
	 * The form's data entity.
	 */
	DynamicObject getDataEntity();

	/**
	 * The form's data entity; with {@code includeEntry} the entry rows held apart (table cache,
	 * paged entries) are written back into it first.
	 */
	DynamicObject getDataEntity(boolean includeEntry);

	/**
	 * The property of the main entity type or of one of its entries with this name, or null.
	 */
	IDataEntityProperty getProperty(String name);

	/**
	 * The value of a header field, or of an entry field in the entry's current row.
	 */
	Object getValue(String name);

	/**
	 * The value of a field in the given entry row (-1: the current row).
	 */
	Object getValue(String name, int rowIndex);

	/**
	 * Sets a header field, or an entry field in the entry's current row. Basedata fields accept
	 * a primary key, a DynamicObject, an Object[] of keys or a map key to DynamicObject
	 * (multi-basedata).
	 */
	void setValue(String name, Object value);

	/**
	 * Sets a field in the given entry row.
	 */
	void setValue(String name, Object value, int rowIndex);

	/**
	 * Sets a field of a sub-entry row under the given parent entry row.
	 */
	void setValue(String name, Object value, int rowIndex, int parentRowIndex);

	/**
	 * Sets a property directly on a data entity (header or row) and fires the change events.
	 */
	void setValue(IDataEntityProperty property, DynamicObject dataEntity, Object value);

	/**
	 * Sets a basedata field by primary key, loading the record within the given filters.
	 */
	void setItemValueByID(String name, Object pkValue, int rowIndex, List<QFilter> filters);

	/**
	 * Sets a basedata field by the typed number (or name), within the given filters.
	 */
	void setItemValueByNumber(String name, String number, int rowIndex, List<QFilter> filters);

	/**
	 * Loads basedata records of the type by primary keys: primary key to record.
	 */
	Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, Object[] pkValues);

	/**
	 * Loads basedata records of the type that pass the filters: primary key to record.
	 */
	Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, List<QFilter> filters);

	/**
	 * The number of rows of an entry.
	 */
	int getEntryRowCount(String entryKey);

	/**
	 * The rows of an entry held in memory.
	 */
	DynamicObjectCollection getEntryEntity(String entryKey);

	/**
	 * The rows of an entry from {@code startRowIndex} (inclusive) to {@code endRowIndex}
	 * (exclusive).
	 */
	DynamicObject[] getEntryEntity(String entryKey, int startRowIndex, int endRowIndex);

	/**
	 * One row of an entry.
	 */
	DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

	/**
	 * The current row of an entry, -1 when none.
	 */
	int getEntryCurrentRowIndex(String entryKey);

	/**
	 * Makes a row the entry's current row.
	 */
	void setEntryCurrentRowIndex(String entryKey, int rowIndex);

	/**
	 * Adds a row at the end of an entry and returns its index.
	 */
	int createNewEntryRow(String entryKey);

	/**
	 * Adds {@code rowCount} rows at the end of an entry and returns their indexes.
	 */
	int[] batchCreateNewEntryRow(String entryKey, int rowCount);

	/**
	 * Inserts {@code rowCount} rows after {@code rowIndex} and returns their indexes.
	 */
	int[] appendEntryRow(String entryKey, int rowIndex, int rowCount);

	/**
	 * The indexes of the rows that follow a row; in a tree entry, with {@code includeChildren},
	 * the rows after its last descendant.
	 */
	int[] getEntryNextRows(String entryKey, int rowIndex, boolean includeChildren);

	/**
	 * Deletes the given rows of an entry.
	 */
	void deleteEntryRows(String entryKey, int[] rowIndexs);

	/**
	 * Whether the entry rows are kept in the table cache instead of the data entity.
	 */
	boolean useTableCache();

	/**
	 * The paging information of a big entry.
	 */
	EntryInfo getEntryPageInfo(String entryKey);

	/**
	 * The number of entry rows loaded in one batch.
	 */
	int getEntryPageSize();

	/**
	 * Whether the entry is shown through a filter or a sort.
	 */
	boolean isFilterAndSortModel(String entryKey);

	/**
	 * Filters and sorts an entry.
	 */
	void filterEntry(String entryKey, EntryQueryParam entryQueryParam);

	/**
	 * The filter and sort of an entry, or null.
	 */
	EntryQueryParam getEntryQueryParam(String entryKey);

	/**
	 * The number of rows that pass the entry's filter.
	 */
	int getFilterEntryRowCount(String entryKey);

	/**
	 * The filtered rows from {@code startIndex} (inclusive) to {@code endIndex} (exclusive).
	 */
	DynamicObject[] getFilterEntryRows(String entryKey, int startIndex, int endIndex);

	/**
	 * The row indexes of the filtered rows from {@code startIndex} to {@code endIndex}.
	 */
	List<Integer> getFilterEntryRowKeys(String entryKey, int startIndex, int endIndex);

	/**
	 * The positions in the filtered view of the given row indexes.
	 */
	List<Integer> getFilterIndexByRowKeys(String entryKey, List<Integer> rowKeys);

	/**
	 * Recomputes the totals of entry fields (comma-separated keys) from old and new values.
	 */
	void totalEntriesByCondition(String fieldKeys, List<Tuple<BigDecimal, BigDecimal>> values);

	/**
	 * Whether the data changed since it was created or loaded.
	 */
	boolean getDataChanged();

	/**
	 * A text describing the changed data.
	 */
	String getChangeDesc();

	/**
	 * Writes the data entity to the page's cache.
	 */
	void updateCache();

	/**
	 * Writes an entry's rows to the page's cache.
	 */
	void updateEntryCache(DynamicObjectCollection entryRows);

	/**
	 * Whether the model has finished initializing (no beginInit is open).
	 */
	boolean isInitialized();

	/**
	 * Starts a batch of changes during which no change events fire.
	 */
	void beginInit();

	/**
	 * Ends the batch started with {@link #beginInit()}.
	 */
	void endInit();

	/**
	 * A context variable of the model, or null.
	 */
	Object getContextVariable(String name);

	/**
	 * Stores a context variable of the model.
	 */
	void putContextVariable(String name, Object value);

	/**
	 * Removes a context variable of the model.
	 */
	void removeContextVariable(String name);

	/**
	 * Saves a user setting of the form.
	 */
	void setCurrUserSetting(long userId, String key, String setting);

	/**
	 * A service of the model (IPageCache, ModelEventProxy, PropChangedContainer ...), or null.
	 */
	<T> T getService(Class<T> serviceType);
}
