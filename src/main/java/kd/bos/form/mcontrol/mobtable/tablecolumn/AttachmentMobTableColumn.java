package kd.bos.form.mcontrol.mobtable.tablecolumn;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.mservice.svc.attach.IAttachmentMobTableColumn;

/**
 * An attachment column of a mobile table: a click on a cell opens the upload of that row's
 * attachments on the device, as a button's upload does.
 */
public class AttachmentMobTableColumn extends MobTableColumn implements IAttachmentMobTableColumn {

	/**
	 * Asks the device for the files of the row ("getCustomerFile" with the page, the column key,
	 * the row and whether the upload is locked, that is read only).
	 */
	@Override
	public void openMobEntryUploadView(int row, boolean lock) {
		Map<String, Object> params = new HashMap<>();
		params.put("pageId", getView().getPageId());
		params.put("key", getKey());
		params.put("row", row);
		params.put("lock", lock);
		((IClientViewProxy) getView().getService(IClientViewProxy.class)).addAction("getCustomerFile", params);
	}
}
