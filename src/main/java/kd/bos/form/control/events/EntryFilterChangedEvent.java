package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * The client changed the filter of an entry grid; a listener may stop the totals from being recomputed.
 */
@SdkPublic
public class EntryFilterChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private List<Map<String, Object>> entryFilterArgs;

	public EntryFilterChangedEvent(Object source, List<Map<String, Object>> entryFilterArgs) {
		super(source);
		this.entryFilterArgs = entryFilterArgs;
	}

	public List<Map<String, Object>> getEntryFilterArgs() {
		return entryFilterArgs;
	}

	private boolean cancelSum;

	public boolean isCancelSum() {
		return cancelSum;
	}

	public void setCancelSum(boolean cancelSum) {
		this.cancelSum = cancelSum;
	}
}
