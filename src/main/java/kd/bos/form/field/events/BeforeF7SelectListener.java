package kd.bos.form.field.events;

/**
 * Listener called before a basedata field opens its F7 list or runs its lookup.
 */
public interface BeforeF7SelectListener {

	void beforeF7Select(BeforeF7SelectEvent evt);
}
