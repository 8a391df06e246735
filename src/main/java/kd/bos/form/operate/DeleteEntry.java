package kd.bos.form.operate;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.control.EntryGrid;

/**
 * The "deleteentry" operation: deletes the rows selected in the grid of the entry named by the
 * parameter "entryId"; with no row selected it fails with a message.
 */
public class DeleteEntry extends AbstractOperate {

	@Override
	public OperationResult execute() {
		String entryId = (String) getParameter().get("entryId");
		EntryGrid grid = getView().getControl(entryId);
		int[] rows = grid.getSelectRows();
		OperationResult result = new OperationResult();
		if (rows == null || rows.length == 0) {
			result.setSuccess(false);
			result.addErrorInfo(new OperateErrorInfo("deleteentry",
					ResManager.loadKDString("请选择要删除的分录行。", "DeleteEntry_0", "bos-form-metadata"),
					ErrorLevel.Error, null));
			return result;
		}
		getView().getModel().deleteEntryRows(entryId, rows);
		result.setShowMessage(false);
		return result;
	}
}
