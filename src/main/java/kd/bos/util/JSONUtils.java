package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * Plain JSON text of objects.
 */
public final class JSONUtils {

	private JSONUtils() {
	}

	/**
	 * The object as JSON text.
	 *
	 * @throws IOException when the object cannot be written as JSON
	 */
	public static String toString(Object obj) throws IOException {
		try {
			return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
		} catch (JSONException | IllegalStateException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
