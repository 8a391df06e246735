package kd.bos.service.metadata;

import java.util.List;
import java.util.Map;

/**
 * The metadata service: runtime copies of form metadata, the client metadata of forms, and the
 * references between designer fields.
 */
public interface MetadataService {

	/**
	 * The runtime metadata of the form stored under the meta type and key; null when none.
	 */
	String loadFormRuntimeMeta(String formNumber, String runtimeMetaType, String key);

	/**
	 * The client metadata (control tree JSON) of the form; null when the form has none.
	 */
	String loadClientFormMeta(String formId);

	/**
	 * Of the given designer fields ({id, key, isEntity}), those that other elements of the
	 * metadata refer to, each with the elements that refer to it.
	 */
	List<Map<String, Object>> getFiledReferencedList(Map<String, Object> metadata, List<Map<String, Object>> fields);
}
