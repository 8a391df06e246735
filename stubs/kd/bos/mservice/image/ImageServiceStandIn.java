// Stand-in for the image micro-service's client settings: kept in this process.
package kd.bos.mservice.image;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The image settings added to form configs.
 */
public class ImageServiceStandIn implements IImageService {

	private static final Map<String, Object> SETTINGS = new ConcurrentHashMap<>();

	@Override
	public Map<String, Object> getImageSetting() {
		return new HashMap<>(SETTINGS);
	}
}
