// Stand-in for the attachment micro-service's client settings: kept in this process.
package kd.bos.mservice.attachment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The attachment settings sent to clients, and whether file paths are encrypted.
 */
public class AttachmentServiceStandIn implements IAttachmentService {

	private static final Map<String, Object> SETTINGS = new ConcurrentHashMap<>();
	private static volatile boolean encryptPath;

	@Override
	public Map<String, Object> getAttSetting() {
		return new HashMap<>(SETTINGS);
	}

	@Override
	public boolean isEncrptyPath() {
		return encryptPath;
	}
}
