// Stand-in for the assistant data micro-service: which details an organization may use is kept
// in this process.
package kd.bos.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.query.QFilter;

/**
 * The details of a group belong to the group; an organization given a list of usable details
 * sees only those.
 */
public class AssistantDataServiceStandIn implements IAssistantDataService {

	private static final Map<String, List<Long>> USABLE = new ConcurrentHashMap<>();

	@Override
	public QFilter getAssistantDataFilter(long groupId, long orgId) {
		QFilter filter = new QFilter("group", "=", groupId);
		List<Long> usable = USABLE.get(groupId + "|" + orgId);
		if (usable != null) {
			filter = filter.and(new QFilter("id", "in", usable));
		}
		return filter;
	}
}
