package kd.bos.form.field.events;

/**
 * Listener that reworks the rows of a basedata field's fuzzy lookup.
 */
public interface BasedataFuzzySearchListener {

	void handleData(BasedataFuzzySearchEvent evt);
}
