package kd.bos.form.field.events;

/**
 * Listener called before a basedata field writes F7 results into the model.
 */
public interface BeforeBasedataSetValueListener {

	void beforeBasedataSetValue(BeforeBasedataSetValueEvent evt);
}
