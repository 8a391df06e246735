package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the business rules of a form and runs them when an event is raised. Raising can be
 * suspended during batch updates; the events raised meanwhile run once on resume.
 *
 * @param <T> the execution context handed to the rules
 */
public class RuleContainer<T> {

	private final List<AbstractRule> rules = new ArrayList<>();
	private final List<RaiseEventSource> pending = new ArrayList<>();
	private int suspendCount;
	private int expectedRows;

	public RuleContainer() {
	}

	public RuleContainer(List<? extends AbstractRule> rules) {
		if (rules != null) {
			this.rules.addAll(rules);
		}
	}

	/** The live list of rules. */
	public List<AbstractRule> getRules() {
		return rules;
	}

	/**
	 * Runs the enabled rules for the event, or keeps the event for later while suspended.
	 */
	public void raise(RaiseEventSource source, T context) {
		if (source == null) {
			return;
		}
		if (suspendCount > 0) {
			pending.add(source);
			return;
		}
		for (AbstractRule rule : new ArrayList<>(rules)) {
			if (rule.isEnabled()) {
				rule.execute(source, context);
			}
		}
	}

	/**
	 * Suspends raising while about rowCount rows are updated.
	 */
	public void suspend(int rowCount) {
		suspendCount++;
		expectedRows = rowCount;
	}

	public boolean isSuspend() {
		return suspendCount > 0;
	}

	/** The row count given to the last suspend. */
	public int getExpectedRows() {
		return expectedRows;
	}

	/**
	 * Ends one suspension; when none is left, the events kept meanwhile are raised in order.
	 */
	public void resume(T context) {
		if (suspendCount > 0) {
			suspendCount--;
		}
		if (suspendCount == 0 && !pending.isEmpty()) {
			List<RaiseEventSource> sources = new ArrayList<>(pending);
			pending.clear();
			expectedRows = 0;
			for (RaiseEventSource source : sources) {
				raise(source, context);
			}
		}
	}
}
