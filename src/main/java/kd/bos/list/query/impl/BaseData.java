package kd.bos.list.query.impl;

import java.io.Serializable;

/**
 * A base data record reduced to what pick lists show: primary key, number, name and, for tree
 * base data, the parent's primary key.
 */
public class BaseData implements Serializable {
	private static final long serialVersionUID = -3166520437658021547L;

	private final Object id;
	private final String number;
	private final String name;
	private final Object parentId;

	public BaseData(Object id, String number, String name, Object parentId) {
		this.id = id;
		this.number = number;
		this.name = name;
		this.parentId = parentId;
	}

	public Object getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	/**
	 * The parent record's primary key (tree base data), or null.
	 */
	public Object getParentId() {
		return parentId;
	}
}
