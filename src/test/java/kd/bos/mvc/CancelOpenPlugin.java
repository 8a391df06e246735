package kd.bos.mvc;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Test plugin: refuses to open its form when the custom parameter "deny" is set.
 */
public class CancelOpenPlugin extends AbstractFormPlugin {
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		if (e.getFormShowParameter().getCustomParam("deny") != null) {
			e.setCancel(true);
			e.setCancelMessage("denied");
		}
	}
}
