package kd.bos.mvc.form;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.ClientViewProxy;
import kd.bos.mvc.FormServer;
import kd.bos.mvc.PageCache;

/**
 * The view of an open form: holds its show parameter, the control tree read from the form's
 * metadata, and the services the form layer looks up (client proxy, page cache, plugins).
 */
public class FormView extends AbstractFormView {

	private Control rootControl;

	/**
	 * Binds the view to its show parameter and registers its services; the plugins of the form
	 * are created and bound to the view.
	 */
	public void initialize(FormShowParameter parameter) {
		this.formShowParameter = parameter;
		addService(IClientViewProxy.class, new ClientViewProxy(this));
		addService(IPageCache.class, new PageCache(getPageId()));
		FormViewPluginProxy pluginProxy = createPluginProxy();
		for (IFormPlugin plugin : parameter.createPlugin()) {
			pluginProxy.registerPlugin(plugin);
		}
		addService(FormViewPluginProxy.class, pluginProxy);
		pluginProxy.bindView(this);
	}

	protected FormViewPluginProxy createPluginProxy() {
		return new FormViewPluginProxy();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Control> T getControl(String key) {
		Control control = cacheControls.get(key);
		if (control == null) {
			control = findControl(getRootControl(), key);
			if (control != null) {
				control.setView(this);
				cacheControls.put(key, control);
			}
		}
		return (T) control;
	}

	private static Control findControl(Control control, String key) {
		if (control == null || key == null) {
			return null;
		}
		if (key.equalsIgnoreCase(control.getKey())) {
			return control;
		}
		if (control instanceof Container) {
			for (Control item : ((Container) control).getItems()) {
				Control found = findControl(item, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public Control getRootControl() {
		if (rootControl == null) {
			rootControl = FormMetadataCache.getRootControl(formShowParameter.getFormId());
			if (rootControl != null) {
				rootControl.setView(this);
			}
		}
		return rootControl;
	}

	@Override
	public String getEntityId() {
		String entityId = formShowParameter.getFormConfig() == null ? null
				: formShowParameter.getFormConfig().getEntityTypeId();
		return StringUtils.isBlank(entityId) ? formShowParameter.getFormId() : entityId;
	}

	@Override
	public IFormView getView(String pageId) {
		return FormServer.getView(pageId);
	}

	@Override
	public IFormView getViewNoPlugin(String pageId) {
		return FormServer.getView(pageId);
	}

	@Override
	public boolean existView(String pageId) {
		return FormServer.getView(pageId) != null;
	}

	@Override
	public void showForm(FormShowParameter parameter) {
		throw new UnsupportedOperationException("showForm");
	}

	@Override
	public OperationResult invokeOperation(String operateKey) {
		throw new UnsupportedOperationException("invokeOperation");
	}

	@Override
	public void updateView() {
		throw new UnsupportedOperationException("updateView");
	}

	@Override
	public void updateView(String key) {
		throw new UnsupportedOperationException("updateView");
	}

	@Override
	public void close() {
		FormServer.removeView(getPageId());
	}

	@Override
	public void activate() {
		getClientProxy().addAction("activate", getPageId());
	}

	@Override
	public List<Object> getActionResult() {
		return ((ClientViewProxy) getService(IClientViewProxy.class)).getActionResult();
	}
}
