package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.form.BindingContext;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * A control that holds other controls in order (panels, tabs, toolbars, grids, the form root).
 * Binding a container binds its items, so binding the form root binds the whole control tree.
 */
@KSObject
@SdkPublic
public class Container extends Control {

	/**
	 * The child controls in display order; subclasses may replace or change this list.
	 */
	protected List<Control> items = new ArrayList<>();

	@CollectionPropertyAttribute(collectionItemPropertyType = Control.class)
	@KSMethod
	public List<Control> getItems() {
		return items;
	}

	/**
	 * Attaches the container and, with it, all its items to the view.
	 */
	@Override
	public void setView(IFormView view) {
		super.setView(view);
		for (Control item : items) {
			item.setView(view);
		}
	}

	/**
	 * Binds each item in order with the same binding context.
	 */
	@Override
	public void bindData(BindingContext bctx) {
		for (Control item : getItems()) {
			item.bindData(bctx);
		}
	}
}
