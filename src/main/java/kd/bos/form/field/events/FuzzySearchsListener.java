package kd.bos.form.field.events;

/**
 * Listener of a basedata field's fuzzy lookup results (registered with
 * {@code addFuzzzySearchListeners}).
 */
public interface FuzzySearchsListener {

	void handleData(BasedataFuzzySearchEvent evt);
}
