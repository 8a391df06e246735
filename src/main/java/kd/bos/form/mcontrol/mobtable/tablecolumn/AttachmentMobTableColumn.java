package kd.bos.form.mcontrol.mobtable.tablecolumn;

import kd.bos.form.field.AttachmentEdit;
import kd.bos.mservice.svc.attach.IAttachmentMobTableColumn;

/**
 * An attachment column of a mobile table: a click on a cell opens the upload of that row's
 * attachments on the device, as the attachment column of an entry grid does.
 */
public class AttachmentMobTableColumn extends MobTableColumn implements IAttachmentMobTableColumn {

	@Override
	public void openMobEntryUploadView(int row, boolean lock) {
		AttachmentEdit.openUpload(getView(), getKey(), row, lock);
	}
}
