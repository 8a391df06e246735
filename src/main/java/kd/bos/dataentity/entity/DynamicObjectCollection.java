package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The rows of an entry (or the rows of a query): a list of {@link DynamicObject}s of one item
 * type, owned by a parent object. Rows added get the parent as their parent.
 * <p>
 * All rows are held in memory; {@link #getStartRowIndex()} is the index of the first held row
 * within the whole entry.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

	private static final long serialVersionUID = 1L;

	private DynamicObjectType dynamicObjectType;

	private Object parent;

	private int startRowIndex;

	public DynamicObjectCollection() {
	}

	public DynamicObjectCollection(DynamicObjectType itemType, Object parent) {
		this.dynamicObjectType = itemType;
		this.parent = parent;
	}

	public DynamicObjectCollection(DynamicObjectType itemType, Object parent, List<DynamicObject> rows) {
		this(itemType, parent);
		if (rows != null) {
			super.addAll(rows);
		}
	}

	/**
	 * Type of the rows.
	 */
	public DynamicObjectType getDynamicObjectType() {
		return dynamicObjectType;
	}

	public Object getParent() {
		return parent;
	}

	/**
	 * The root object: the parent, or the parent's topmost ancestor.
	 */
	public DynamicObject getRootEntity() {
		Object current = parent;
		while (current instanceof DynamicObject && ((DynamicObject) current).getParent() != null) {
			Object next = ((DynamicObject) current).getParent();
			if (next instanceof DynamicObjectCollection) {
				next = ((DynamicObjectCollection) next).getParent();
			}
			if (!(next instanceof DynamicObject)) {
				break;
			}
			current = next;
		}
		return (DynamicObject) current;
	}

	public int getStartRowIndex() {
		return startRowIndex;
	}

	/**
	 * Makes the rows from start on available. All rows of an entry are held in memory here, so
	 * this only records that the window starts at row 0 again; rows past the end are not
	 * requested.
	 */
	public void fetchEntryRows(int start, int size) {
		if (start < 0 || size <= 0) {
			return;
		}
		startRowIndex = 0;
	}

	private void adopt(DynamicObject row) {
		if (row != null && parent != null) {
			row.setParent(parent);
		}
	}

	@Override
	public boolean add(DynamicObject row) {
		adopt(row);
		return super.add(row);
	}

	@Override
	public void add(int index, DynamicObject row) {
		adopt(row);
		super.add(index, row);
	}

	@Override
	public DynamicObject set(int index, DynamicObject row) {
		adopt(row);
		return super.set(index, row);
	}

	@Override
	public boolean addAll(Collection<? extends DynamicObject> rows) {
		for (DynamicObject row : rows) {
			adopt(row);
		}
		return super.addAll(rows);
	}

	@Override
	public boolean addAll(int index, Collection<? extends DynamicObject> rows) {
		for (DynamicObject row : rows) {
			adopt(row);
		}
		return super.addAll(index, rows);
	}
}
