package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes property changes of a model on to its listeners, or holds them while suspended (for
 * example while many rows are filled at once) and passes them on, in order, when resumed.
 * Suspensions nest: the changes go out when the last one is resumed.
 */
public class PropChangedContainer {

	private final ModelEventProxy eventProxy;

	private final List<PropertyChangedArgs> pending = new ArrayList<>();

	private int suspendCount;

	public PropChangedContainer(ModelEventProxy eventProxy) {
		this.eventProxy = eventProxy;
	}

	/**
	 * Fires the change now, or holds it while suspended.
	 */
	public void raise(PropertyChangedArgs e) {
		if (suspendCount > 0) {
			pending.add(e);
		} else {
			eventProxy.firePropertyChanged(e);
		}
	}

	/**
	 * Holds the changes raised from now on.
	 */
	public void suspend() {
		suspendCount++;
	}

	/**
	 * Ends one suspension; after the last one the held changes are fired in order.
	 */
	public void resume() {
		if (suspendCount == 0) {
			return;
		}
		suspendCount--;
		if (suspendCount == 0) {
			List<PropertyChangedArgs> held = new ArrayList<>(pending);
			pending.clear();
			for (PropertyChangedArgs e : held) {
				eventProxy.firePropertyChanged(e);
			}
		}
	}

	/**
	 * Whether changes are being held.
	 */
	public boolean isSuspended() {
		return suspendCount > 0;
	}
}
