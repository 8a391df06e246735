package kd.bos.form.field.events;

import java.util.EventObject;

/**
 * The user clicked a tip shown in a field's cell. The source is the field control.
 */
public class CellTipsClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int rowIndex;

	private final String tipsId;

	public CellTipsClickEvent(Object source, int rowIndex, String tipsId) {
		super(source);
		this.rowIndex = rowIndex;
		this.tipsId = tipsId;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * The id of the clicked tip.
	 */
	public String getTipsId() {
		return tipsId;
	}
}
