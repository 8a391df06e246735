package kd.bos.form.rule;

import kd.bos.form.IFormView;

/**
 * The context form rules run in: the view whose fields the rules lock, hide or change.
 */
public class FormRuleExecuteContext {
	private final IFormView view;

	public FormRuleExecuteContext(IFormView view) {
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}
}
