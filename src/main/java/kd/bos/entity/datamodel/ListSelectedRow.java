package kd.bos.entity.datamodel;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A row selected in a list (or returned by an F7 list): the record's primary key and, for an
 * entry row, the entry row's primary key, with the record's number and name as shown.
 */
public class ListSelectedRow implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object primaryKeyValue;

	private Object entryPrimaryKeyValue;

	private boolean entry;

	private String number;

	private String name;

	public ListSelectedRow() {
	}

	/**
	 * @param primaryKeyValue the record's primary key
	 * @param entry whether the row stands for an entry row of the record (false: the record)
	 */
	public ListSelectedRow(Object primaryKeyValue, boolean entry) {
		this.primaryKeyValue = primaryKeyValue;
		this.entry = entry;
	}

	@SimplePropertyAttribute
	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	public void setPrimaryKeyValue(Object primaryKeyValue) {
		this.primaryKeyValue = primaryKeyValue;
	}

	@SimplePropertyAttribute
	public Object getEntryPrimaryKeyValue() {
		return entryPrimaryKeyValue;
	}

	public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
		this.entryPrimaryKeyValue = entryPrimaryKeyValue;
	}

	@SimplePropertyAttribute
	public boolean isEntry() {
		return entry;
	}

	public void setEntry(boolean entry) {
		this.entry = entry;
	}

	@SimplePropertyAttribute
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@SimplePropertyAttribute
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return entryPrimaryKeyValue == null ? String.valueOf(primaryKeyValue)
				: primaryKeyValue + "_" + entryPrimaryKeyValue;
	}
}
