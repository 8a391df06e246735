package kd.bos.mservice.image;

import java.util.Map;

/**
 * The image service's settings for clients.
 */
public interface IImageService {

	/**
	 * The image settings added to every form config sent to the client.
	 */
	Map<String, Object> getImageSetting();
}
