package kd.bos.mservice.attachment;

import java.util.Map;

/**
 * The attachment service's settings for clients.
 */
public interface IAttachmentService {

	/**
	 * The attachment settings sent to the client with a root form's config.
	 */
	Map<String, Object> getAttSetting();

	/**
	 * Whether stored file paths are encrypted in the URLs handed to clients.
	 */
	boolean isEncrptyPath();
}
