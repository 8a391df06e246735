/*
 * Stores the view a plugin is bound to and an optional display name. getModel and getPageCache
 * read through that view on every call. Binding through setView also makes the plugin a listener
 * of the view's model; binding through setViewNoModelListener does not.
 */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.LoadWaterMarkInfoEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;

/**
 * Base class of form plugins: it keeps the view the plugin is bound to, gives access to the
 * view's model and page cache, and implements every event as a no-op.
 */
public abstract class AbstractFormPlugin implements IFormPlugin {
	private IFormView view;
	private String pluginName;

	/**
	 * Binds the plugin to the view and adds it to the listeners of the view's model, so it
	 * receives the model events.
	 */
	@Override
	public void setView(IFormView view) {
		this.view = view;
		// A null view, a view without a model, or a model without a ModelEventProxy service leaves
		// the plugin unregistered instead of failing.
		IDataModel model = view == null ? null : view.getModel();
		ModelEventProxy modelEventProxy = model == null ? null : model.getService(ModelEventProxy.class);
		if (modelEventProxy != null) {
			modelEventProxy.addDataModelListener(this);
			modelEventProxy.addDataModelChangeListener(this);
		}
	}

	@Override
	public void setViewNoModelListener(IFormView view) {
		// The view is stored but the plugin is not added to the model's listeners.
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}

	/**
	 * The data model of the view.
	 */
	public IDataModel getModel() {
		// Returns null while no view is bound, as getPageCache does.
		return view == null ? null : view.getModel();
	}

	/**
	 * The page cache of the view.
	 */
	public IPageCache getPageCache() {
		return view == null ? null : view.getPageCache();
	}

	@Override
	public String getPluginName() {
		// Falls back to the full class name when no name was set, e.g. a plugin of class
		// a.b.MyPlugin with no setPluginName call reports "a.b.MyPlugin". FormViewPluginProxy uses
		// this name in its trace span names, such as "a.b.MyPlugin.initialize".
		return pluginName == null ? getClass().getName() : pluginName;
	}

	@Override
	public void setPluginName(String name) {
		this.pluginName = name;
	}

	/**
	 * FormViewPluginProxy.isNotOverride stops its search at this class, so the empty bodies here
	 * never count as overrides.
	 */
	@Override
	public void initialize() {
	}

	@Override
	public void registerListener(EventObject e) {
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
	}

	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
	}

	@Override
	public void setWaterMarkInfo(LoadWaterMarkInfoEventArgs e) {
	}

	@Override
	public void createNewData(BizDataEventArgs e) {
	}

	@Override
	public void afterCreateNewData(EventObject e) {
	}

	@Override
	public void afterCopyData(EventObject e) {
	}

	@Override
	public void beforeBindData(EventObject e) {
	}

	@Override
	public void afterBindData(EventObject e) {
	}

	/**
	 * FormViewPluginProxy.fireBeforeDoOperation checks isCancel before each plugin, so once one
	 * plugin cancels, the later ones are not called.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
	}

	@Override
	public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
	}

	@Override
	public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
	}

	@Override
	public void afterDeleteRow(AfterDeleteRowEventArgs e) {
	}

	@Override
	public void beforeDeleteEntry(BeforeDeleteEntryEventArgs e) {
	}

	@Override
	public void afterDeleteEntry(AfterDeleteEntryEventArgs e) {
	}

	@Override
	public void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
	}

	/**
	 * FormViewPluginProxy.fireClosedCallBack calls this only on plugins whose class name equals
	 * the name it is given.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
	}

	@Override
	public void pageRelease(EventObject e) {
	}
}
