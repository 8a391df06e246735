package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for attachment uploads and removals through a control.
 */
@SdkPublic
public interface UploadListener {

	/**
	 * Before the upload.
	 */
	default void beforeUpload(BeforeUploadEvent evt) {
	}

	/**
	 * The files were uploaded; cancel to stop binding them to the bill.
	 */
	default void upload(UploadEvent evt) {
	}

	/**
	 * After the upload was accepted.
	 */
	default void afterUpload(UploadEvent evt) {
	}

	/**
	 * An attachment is removed; cancel to keep it.
	 */
	default void remove(UploadEvent evt) {
	}

	/**
	 * After the attachment was removed.
	 */
	default void afterRemove(UploadEvent evt) {
	}
}
