package kd.bos.form.control.grid;

import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.sdk.annotation.SdkPublic;

/**
 * Moves entry rows that the user dragged in an entry grid to where they were dropped.
 */
@SdkPublic
public class DragEntryRow {

	private final String entryKey;

	private final String gridKey;

	private final IFormView view;

	private final int[] rowIndexes;

	private final int toIndex;

	/**
	 * @param entryKey the entry whose rows move
	 * @param gridKey the grid showing it, shown again afterwards
	 * @param view the view of the grid
	 * @param rowIndexes the dragged rows, in ascending order
	 * @param toIndex the row they were dropped on, or -1 for the end of the entry
	 */
	public DragEntryRow(String entryKey, String gridKey, IFormView view, int[] rowIndexes, int toIndex) {
		this.entryKey = entryKey;
		this.gridKey = gridKey;
		this.view = view;
		this.rowIndexes = rowIndexes;
		this.toIndex = toIndex;
	}

	/**
	 * Moves the dragged rows to the drop row, keeping their order: dragged up they land before
	 * it, dragged down after it. The sequence numbers are renumbered, the entry is written back to
	 * the model's cache and the grid is shown again. Dropping rows on one of themselves, or
	 * naming rows that do not exist, changes nothing.
	 */
	public void invokeOperation() {
		IDataModel model = view.getModel();
		DynamicObjectCollection rows = model.getEntryEntity(entryKey);
		if (rows == null || rowIndexes == null || rowIndexes.length == 0) {
			return;
		}
		List<DynamicObject> moved = new ArrayList<>(rowIndexes.length);
		for (int rowIndex : rowIndexes) {
			if (rowIndex < 0 || rowIndex >= rows.size()) {
				return;
			}
			moved.add(rows.get(rowIndex));
		}
		DynamicObject anchor = toIndex >= 0 && toIndex < rows.size() ? rows.get(toIndex) : null;
		if (anchor != null && moved.contains(anchor)) {
			return;
		}
		boolean downwards = anchor != null && toIndex > rowIndexes[rowIndexes.length - 1];
		for (int i = rowIndexes.length - 1; i >= 0; i--) {
			rows.remove(rowIndexes[i]);
		}
		int insertAt = anchor == null ? rows.size() : rows.indexOf(anchor) + (downwards ? 1 : 0);
		rows.addAll(insertAt, moved);
		for (int i = 0; i < rows.size(); i++) {
			DynamicObject row = rows.get(i);
			if (row.containsProperty(SEQ)) {
				row.set(SEQ, i + 1);
			}
		}
		model.updateEntryCache(rows);
		view.updateView(gridKey);
	}

	private static final String SEQ = "seq";
}
