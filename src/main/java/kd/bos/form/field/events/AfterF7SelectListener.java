package kd.bos.form.field.events;

/**
 * Listener called after a basedata field took a value.
 */
public interface AfterF7SelectListener {

	void afterF7Select(AfterF7SelectEvent evt);
}
