package kd.bos.mservice.attachment;

/**
 * The operations done on attachments.
 */
public enum AttachmentOpType {
	Upload, Remove, Download, Preview
}
