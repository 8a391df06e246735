package kd.bos.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.form.field.format.FlexValueFormatter;

/**
 * What a control binds to: a data entity (the header object or one entry row), its entity
 * type, the row index and, for sub-entry rows, the context of the parent row.
 */
public class BindingContext {
	private final IDataEntityType entityEntityType;
	private final Object dataEntity;
	private final int rowIndex;
	private final BindingContext parent;
	private final FlexValueFormatter flexValueFormatter;

	/**
	 * Binds to a header data entity; the row index is -1.
	 */
	public BindingContext(Object dataEntity) {
		this(typeOf(dataEntity), dataEntity, -1);
	}

	public BindingContext(Object dataEntity, int rowIndex) {
		this(typeOf(dataEntity), dataEntity, rowIndex);
	}

	public BindingContext(IDataEntityType entityType, Object dataEntity, int rowIndex) {
		this(entityType, dataEntity, rowIndex, null, null);
	}

	/**
	 * @param parent the context of the parent row, for rows of a sub entry
	 * @param flexValueFormatter formats the flex field values of the rows bound together
	 */
	public BindingContext(IDataEntityType entityType, Object dataEntity, int rowIndex, BindingContext parent,
			FlexValueFormatter flexValueFormatter) {
		this.entityEntityType = entityType;
		this.dataEntity = dataEntity;
		this.rowIndex = rowIndex;
		this.parent = parent;
		this.flexValueFormatter = flexValueFormatter;
	}

	private static IDataEntityType typeOf(Object dataEntity) {
		return dataEntity instanceof DynamicObject ? ((DynamicObject) dataEntity).getDataEntityType() : null;
	}

	public IDataEntityType getEntityEntityType() {
		return entityEntityType;
	}

	public Object getDataEntity() {
		return dataEntity;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public BindingContext getParent() {
		return parent;
	}

	/**
	 * The row index of the parent row, or -1 when there is no parent context.
	 */
	public int getParentRowIndex() {
		return parent == null ? -1 : parent.getRowIndex();
	}

	public FlexValueFormatter getFlexValueFormatter() {
		return flexValueFormatter;
	}
}
