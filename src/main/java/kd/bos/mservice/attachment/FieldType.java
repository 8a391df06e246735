package kd.bos.mservice.attachment;

/**
 * The kind of control that attachments are uploaded through.
 */
public enum FieldType {
	/** An attachment panel. */
	AttachmentPanel,
	/** An attachment field. */
	AttachmentField,
	/** A button or toolbar item. */
	Button
}
