package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Holds the listeners of a data model and fires the model events to them in the order they
 * were added. A model offers it as a service ({@code getService(ModelEventProxy.class)}).
 *
 * <p>The field names {@code modelListeners} and {@code modelChangeListeners} are read by
 * reflection (dynamic plugin proxies remove plugins from them) and must stay as they are.</p>
 */
public class ModelEventProxy {

	private List<IDataModelListener> modelListeners = new ArrayList<>();

	private LinkedHashSet<IDataModelChangeListener> modelChangeListeners = new LinkedHashSet<>();

	public void addDataModelListener(IDataModelListener listener) {
		if (listener != null && !modelListeners.contains(listener)) {
			modelListeners.add(listener);
		}
	}

	public void addDataModelChangeListener(IDataModelChangeListener listener) {
		if (listener != null) {
			modelChangeListeners.add(listener);
		}
	}

	public void fireCreateNewData(BizDataEventArgs e) {
		for (IDataModelListener listener : new ArrayList<>(modelListeners)) {
			listener.createNewData(e);
		}
	}

	public void fireAfterCreateNewData(EventObject e) {
		for (IDataModelListener listener : new ArrayList<>(modelListeners)) {
			listener.afterCreateNewData(e);
		}
	}

	public void firePropertyChanged(PropertyChangedArgs e) {
		for (IDataModelChangeListener listener : new ArrayList<>(modelChangeListeners)) {
			listener.propertyChanged(e);
		}
	}

	public void fireBeforeSetItemValueByNumber(BeforeSetItemValueEventArgs e) {
		for (IDataModelChangeListener listener : new ArrayList<>(modelChangeListeners)) {
			listener.beforeSetItemValueByNumber(e);
		}
	}

	public void fireAfterAddRow(AfterAddRowEventArgs e) {
		for (IDataModelChangeListener listener : new ArrayList<>(modelChangeListeners)) {
			listener.afterAddRow(e);
		}
	}

	/**
	 * Fires to every listener, even after one cancelled; the caller reads the cancel flag.
	 */
	public void fireBeforeDeleteRow(BeforeDeleteRowEventArgs e) {
		for (IDataModelChangeListener listener : new ArrayList<>(modelChangeListeners)) {
			listener.beforeDeleteRow(e);
		}
	}

	public void fireAfterDeleteRow(AfterDeleteRowEventArgs e) {
		for (IDataModelChangeListener listener : new ArrayList<>(modelChangeListeners)) {
			listener.afterDeleteRow(e);
		}
	}

}
