package kd.bos.entity.operate.interaction;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

/**
 * The answers the user gave to interaction requests, by sponsor. It travels as JSON in the
 * operate option "interactionconfirmresult".
 */
public class InteractionConfirmResult {

	private Map<String, String> results = new LinkedHashMap<>();

	/** Answers by sponsor. */
	public Map<String, String> getResults() {
		return results;
	}

	public void setResults(Map<String, String> results) {
		this.results = results == null ? new LinkedHashMap<>() : results;
	}

	public void put(String sponsor, String answer) {
		results.put(sponsor, answer);
	}

	/** The answers as a JSON object of sponsor to answer. */
	public String toJsonString() {
		return JSON.toJSONString(results);
	}

	/** Reads {@link #toJsonString()} output; null or blank text gives an empty result. */
	public static InteractionConfirmResult fromJsonString(String json) {
		InteractionConfirmResult result = new InteractionConfirmResult();
		if (json != null && !json.trim().isEmpty()) {
			Map<String, String> map = JSON.parseObject(json, new TypeReference<LinkedHashMap<String, String>>() {
			});
			if (map != null) {
				result.results.putAll(map);
			}
		}
		return result;
	}
}
