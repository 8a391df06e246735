package kd.bos.share;

import java.io.Serializable;

/**
 * A shared link to a record: the record's primary key.
 */
public class ShareInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pkId;

	public String getPkId() {
		return pkId;
	}
}
