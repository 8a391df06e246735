package kd.bos.form.operate;

import kd.bos.entity.operate.result.OperationResult;

/**
 * The "newentry" operation: adds a row to the entry named by the parameter "entryId" (the view
 * shows it in the entry's grid).
 */
public class NewEntry extends AbstractOperate {

	@Override
	public OperationResult execute() {
		String entryId = (String) getParameter().get("entryId");
		getView().getModel().createNewEntryRow(entryId);
		OperationResult result = new OperationResult();
		result.setShowMessage(false);
		return result;
	}
}
