// Stand-in for the assistant data micro-service: which details an organization may use is read
// from the file usabledetails.json beside this class, by group id and organization id.
package kd.bos.service;

import java.io.IOException;
import java.io.InputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;

/**
 * The details of a group belong to the group; an organization given a list of usable details
 * sees only those.
 */
public class AssistantDataServiceStandIn implements IAssistantDataService {

	private static final JSONObject USABLE = read();

	private static JSONObject read() {
		try (InputStream in = AssistantDataServiceStandIn.class.getResourceAsStream("usabledetails.json")) {
			return JSON.parseObject(in, JSONObject.class);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read usabledetails.json", e);
		}
	}

	@Override
	public QFilter getAssistantDataFilter(long groupId, long orgId) {
		QFilter filter = new QFilter("group", "=", groupId);
		JSONObject orgs = USABLE.getJSONObject(String.valueOf(groupId));
		JSONArray usable = orgs == null ? null : orgs.getJSONArray(String.valueOf(orgId));
		if (usable != null) {
			filter = filter.and(new QFilter("id", "in", usable.toJavaList(Long.class)));
		}
		return filter;
	}
}
