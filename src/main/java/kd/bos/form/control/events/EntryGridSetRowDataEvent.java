package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised before values pasted into an entry grid are set row by row. Listeners may add query filters per column for resolving basedata by name or number.
 */
@SdkPublic
public class EntryGridSetRowDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private IDataEntityType entryType;

	private Map<String, List<Tuple<Integer, Object>>> columnMap;

	public EntryGridSetRowDataEvent(Object source, IDataEntityType entryType, Map<String, List<Tuple<Integer, Object>>> columnMap) {
		super(source);
		this.entryType = entryType;
		this.columnMap = columnMap;
	}

	public IDataEntityType getEntryType() {
		return entryType;
	}

	public Map<String, List<Tuple<Integer, Object>>> getColumnMap() {
		return columnMap;
	}

	private final Map<String, List<QFilter>> qFilters = new HashMap<>();

	/**
	 * The extra filters per column key; a listener adds to this map.
	 */
	public Map<String, List<QFilter>> getQFilters() {
		return qFilters;
	}
}
