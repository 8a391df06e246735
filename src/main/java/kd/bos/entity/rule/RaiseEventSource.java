/*
 * Carrier passed to each rule's execute by RuleContainer; while raising is suspended,
 * RuleContainer queues these objects and replays them in order once the last suspension ends.
 */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

/**
 * What raised the business rules: the event, the rows concerned and the entity type of those
 * rows.
 */
public class RaiseEventSource {

	private final RaiseEventType eventType;
	private final List<RowDataEntity> rowDataEntities;
	private final IDataEntityType entityType;

	public RaiseEventSource(RaiseEventType eventType, List<RowDataEntity> rowDataEntities, IDataEntityType entityType) {
		this.eventType = eventType;
		// A null row list becomes an empty list, so rules can iterate without a null check; any
		// other list is kept as given, so the caller's later changes show through.
		this.rowDataEntities = rowDataEntities == null ? new ArrayList<>() : rowDataEntities;
		this.entityType = entityType;
	}

	public RaiseEventType getEventType() {
		return eventType;
	}

	public List<RowDataEntity> getRowDataEntities() {
		return rowDataEntities;
	}

	public IDataEntityType getEntityType() {
		return entityType;
	}
}
