package kd.bos.form.field.events;

/**
 * Listener of a basedata field's binding: may change the texts bound to the client.
 */
public interface BasedataEditListener {

	void afterBindingData(AfterBindingDataEvent evt);
}
