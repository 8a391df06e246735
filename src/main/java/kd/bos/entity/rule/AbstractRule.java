package kd.bos.entity.rule;

/**
 * A business rule of an entity: it reacts to raised events on the rows of its entity.
 * Subclasses give the condition and the actions.
 */
public abstract class AbstractRule {

	private String id;
	private String description;
	private boolean enabled = true;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Runs the rule for a raised event; context is the caller's execution context, for example
	 * the form rule context holding the view.
	 */
	public abstract void execute(RaiseEventSource source, Object context);
}
