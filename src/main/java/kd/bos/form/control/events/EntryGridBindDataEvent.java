package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when an entry grid has packed the rows of a page for the client. Listeners may change the rows and ask for them to be packed again.
 */
@SdkPublic
public class EntryGridBindDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private List<RowDataEntity> rowDataEntities;

	private Map<String, Object> data;

	private int startIndex;

	public EntryGridBindDataEvent(Object source, List<RowDataEntity> rowDataEntities, Map<String, Object> data, int startIndex) {
		super(source);
		this.rowDataEntities = rowDataEntities;
		this.data = data;
		this.startIndex = startIndex;
	}

	public List<RowDataEntity> getRowDataEntities() {
		return rowDataEntities;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public int getStartIndex() {
		return startIndex;
	}

	private boolean reloadRows;

	/**
	 * Whether the rows must be packed again after the listeners ran.
	 */
	public boolean isReloadRows() {
		return reloadRows;
	}

	public void setReloadRows(boolean reloadRows) {
		this.reloadRows = reloadRows;
	}
}
