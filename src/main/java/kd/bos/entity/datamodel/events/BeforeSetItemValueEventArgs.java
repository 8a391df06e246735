package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

/**
 * A basedata field is about to be set from a typed number (or name). Listeners may add filters
 * to the lookup ({@link #getQFilters()} is the live list), and may name another search field and
 * its search values that replace the typed text. The source is the property.
 */
public class BeforeSetItemValueEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final IDataEntityProperty property;

	private final DynamicObject dataEntity;

	private final String value;

	private final List<QFilter> qFilters = new ArrayList<>();

	private String searchKey;

	private String[] searchArgs;

	public BeforeSetItemValueEventArgs(IDataEntityProperty property, DynamicObject dataEntity, String value) {
		super(property);
		this.property = property;
		this.dataEntity = dataEntity;
		this.value = value;
	}

	public IDataEntityProperty getProperty() {
		return property;
	}

	/**
	 * The data entity (header or row) the value goes to.
	 */
	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	/**
	 * The typed text.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * The extra lookup filters (live list).
	 */
	public List<QFilter> getQFilters() {
		return qFilters;
	}

	/**
	 * The field to search instead of the number, or null.
	 */
	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	/**
	 * The values to search in the search field, in the order wanted, or null.
	 */
	public String[] getSearchArgs() {
		return searchArgs;
	}

	public void setSearchArgs(String[] searchArgs) {
		this.searchArgs = searchArgs;
	}
}
