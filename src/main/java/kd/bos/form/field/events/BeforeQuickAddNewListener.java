package kd.bos.form.field.events;

/**
 * Listener called before a basedata field quick-adds a new record.
 */
public interface BeforeQuickAddNewListener {

	void beforeQuickAddNew(BeforeQuickAddNewEvent evt);
}
