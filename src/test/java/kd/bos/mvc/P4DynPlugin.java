package kd.bos.mvc;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Test plugin bound dynamically: tells the client which events reached it.
 */
public class P4DynPlugin extends AbstractFormPlugin {
	@Override
	public void afterBindData(EventObject e) {
		getView().showMessage("bound " + getView().getFormShowParameter().getFormId());
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		getView().showMessage("changed " + e.getChangeSet()[0].getNewValue());
	}
}
