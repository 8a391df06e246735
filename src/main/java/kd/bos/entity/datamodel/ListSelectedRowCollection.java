package kd.bos.entity.datamodel;

import java.util.ArrayList;

/**
 * The rows selected in a list, in selection order. A list closed with an empty selection on
 * purpose (the user cleared the field) sets the clear flag.
 */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

	private static final long serialVersionUID = 1L;

	private boolean clearFlag;

	public ListSelectedRowCollection() {
		super();
	}

	/**
	 * Whether an empty selection means "clear the value".
	 */
	public boolean isClearFlag() {
		return clearFlag;
	}

	public void setClearFlag(boolean clearFlag) {
		this.clearFlag = clearFlag;
	}

	/**
	 * The primary keys of the rows, in order.
	 */
	public Object[] getPrimaryKeyValues() {
		Object[] pks = new Object[size()];
		for (int i = 0; i < size(); i++) {
			pks[i] = get(i).getPrimaryKeyValue();
		}
		return pks;
	}
}
