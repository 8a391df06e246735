package kd.bos.form.field;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.mservice.svc.attach.IAttachmentEdit;

/**
 * The editor of an attachment column of an entry grid: a click on a cell opens the upload of
 * that row's attachments on the client, as a button's upload does.
 */
public class AttachmentEdit extends FieldEdit implements IAttachmentEdit {

	@Override
	public void openEntryUploadView(int row, boolean lock) {
		openUpload(getView(), getKey(), row, lock);
	}

	/**
	 * Asks the client for the files of the row of the column ("getCustomerFile" with the page,
	 * the column key, the row and whether the upload is locked, that is read only).
	 */
	public static void openUpload(IFormView view, String key, int row, boolean lock) {
		Map<String, Object> params = new HashMap<>();
		params.put("pageId", view.getPageId());
		params.put("key", key);
		params.put("row", row);
		params.put("lock", lock);
		((IClientViewProxy) view.getService(IClientViewProxy.class)).addAction("getCustomerFile", params);
	}
}
