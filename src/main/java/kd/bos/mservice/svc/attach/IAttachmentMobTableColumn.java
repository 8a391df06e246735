package kd.bos.mservice.svc.attach;

/**
 * An attachment column of a mobile table, which opens the mobile upload view of a row.
 */
public interface IAttachmentMobTableColumn {

	/**
	 * Opens the mobile upload view for the attachments of the row; locked means read only.
	 */
	void openMobEntryUploadView(int row, boolean lock);
}
