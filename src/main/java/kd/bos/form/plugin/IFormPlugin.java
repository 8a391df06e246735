package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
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
 * A form plugin: code bound to a form that the page calls at each step of its life (opening,
 * creating and binding data, operations, dialogs and child forms answering, closing). As a
 * listener of the view's model it also receives the model events (new data, property changes,
 * entry rows). Every event has a no-op default, so a plugin implements only what it needs.
 */
public interface IFormPlugin extends IDataModelListener, IDataModelChangeListener, ICloseCallBack, IConfirmCallBack {

	/**
	 * Binds the plugin to its view and makes it a listener of the view's model.
	 */
	void setView(IFormView view);

	/**
	 * Binds the plugin to a view without making it a listener of the view's model (used for
	 * plugins run by a proxy plugin).
	 */
	void setViewNoModelListener(IFormView view);

	/**
	 * The plugin's name; by default its class name.
	 */
	String getPluginName();

	void setPluginName(String name);

	/**
	 * Called once after the plugin is bound to its view.
	 */
	default void initialize() {
	}

	/**
	 * Called after initialize; the plugin adds itself as listener of controls here.
	 */
	default void registerListener(EventObject e) {
	}

	default void preOpenForm(PreOpenFormEventArgs e) {
	}

	default void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
	}

	default void setWaterMarkInfo(LoadWaterMarkInfoEventArgs e) {
	}

	default void afterCopyData(EventObject e) {
	}

	default void beforeBindData(EventObject e) {
	}

	default void afterBindData(EventObject e) {
	}

	default void beforeDoOperation(BeforeDoOperationEventArgs e) {
	}

	default void afterDoOperation(AfterDoOperationEventArgs e) {
	}

	default void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
	}

	@Override
	default void confirmCallBack(MessageBoxClosedEvent e) {
	}

	@Override
	default void closedCallBack(ClosedCallBackEvent e) {
	}

	default void beforeClosed(BeforeClosedEvent e) {
	}

	/**
	 * Called when the page is released from the server.
	 */
	default void pageRelease(EventObject e) {
	}
}
