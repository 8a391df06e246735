package kd.bos.mservice.attachment;

import java.util.List;
import java.util.Map;

/**
 * Binds uploaded files to bills.
 */
public interface IAttachmentManagerService {

	/**
	 * Turns the client's uploaded file entries (maps with name, url, size, uid ...) into
	 * attachment records of the bill described by the model.
	 */
	List<AttachmentInfo> packageAttachmentInfo(List<Map<String, Object>> attachments, AttachmentModel model);

	/**
	 * Records which bill each file belongs to.
	 */
	void syncWriteFileBillMapping(List<AttachmentInfo> attachments);

	/**
	 * Follows up an operation on the attachments (logging and the like).
	 */
	void afterDoOperation(List<AttachmentInfo> attachments, AttachmentOpType opType);
}
