package kd.bos.list;

import java.io.Serializable;

/**
 * One entry of a linked query: a single primary key, or a range of long primary keys. The
 * flags record that the range bounds were longs, so they survive a JSON round trip.
 */
public class LinkQueryPkId implements Serializable {
	private static final long serialVersionUID = -3519683418938419744L;

	private Object pkId;
	private Long startLongPkId;
	private Long endLongPkId;
	private boolean startPkLongType;
	private boolean endPkLongType;

	public LinkQueryPkId() {
	}

	public LinkQueryPkId(Object pkId) {
		this.pkId = pkId;
	}

	public LinkQueryPkId(Long startLongPkId, Long endLongPkId) {
		setStartLongPkId(startLongPkId);
		setEndLongPkId(endLongPkId);
	}

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	public Long getStartLongPkId() {
		return startLongPkId;
	}

	public void setStartLongPkId(Long startLongPkId) {
		this.startLongPkId = startLongPkId;
		this.startPkLongType = startLongPkId != null;
	}

	public Long getEndLongPkId() {
		return endLongPkId;
	}

	public void setEndLongPkId(Long endLongPkId) {
		this.endLongPkId = endLongPkId;
		this.endPkLongType = endLongPkId != null;
	}

	public boolean isStartPkLongType() {
		return startPkLongType;
	}

	public void setStartPkLongType(boolean startPkLongType) {
		this.startPkLongType = startPkLongType;
	}

	public boolean isEndPkLongType() {
		return endPkLongType;
	}

	public void setEndPkLongType(boolean endPkLongType) {
		this.endPkLongType = endPkLongType;
	}
}
