package kd.bos.mservice.svc.attach;

/**
 * An attachment column of an entry grid, which opens the upload view of a row.
 */
public interface IAttachmentEdit {

	/**
	 * Opens the upload view for the attachments of the row; locked means read only.
	 */
	void openEntryUploadView(int row, boolean lock);
}
