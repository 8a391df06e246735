package kd.bos.entity.datamodel.events;

/**
 * Listener of changes to the data model's values and entry rows. Implementers override the
 * events they need.
 */
public interface IDataModelChangeListener {

	/**
	 * A property's value changed.
	 */
	default void propertyChanged(PropertyChangedArgs e) {
	}

	/**
	 * A basedata field is about to be set from a typed number; listeners may add lookup filters.
	 */
	default void beforeSetItemValueByNumber(BeforeSetItemValueEventArgs e) {
	}

	/**
	 * Rows were added to an entry.
	 */
	default void afterAddRow(AfterAddRowEventArgs e) {
	}

	/**
	 * Rows of an entry are about to be deleted.
	 */
	default void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
	}

	/**
	 * Rows of an entry were deleted.
	 */
	default void afterDeleteRow(AfterDeleteRowEventArgs e) {
	}

	/**
	 * All rows of an entry are about to be deleted.
	 */
	default void beforeDeleteEntry(BeforeDeleteEntryEventArgs e) {
	}

	/**
	 * All rows of an entry were deleted.
	 */
	default void afterDeleteEntry(AfterDeleteEntryEventArgs e) {
	}

	/**
	 * Rows of an entry were moved down.
	 */
	default void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
	}
}
