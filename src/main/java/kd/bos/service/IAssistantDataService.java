package kd.bos.service;

import kd.bos.orm.query.QFilter;

/**
 * The assistant data service: which details of an assistant data group an organization may use.
 */
public interface IAssistantDataService {

	/**
	 * The filter on assistant data details that leaves those of the group usable by the
	 * organization.
	 */
	QFilter getAssistantDataFilter(long groupId, long orgId);
}
