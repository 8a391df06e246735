package kd.bos.form.mcontrol.mobtable;

import java.util.HashMap;
import java.util.Map;
import kd.sdk.annotation.SdkPublic;

/**
 * The data of a mobile table as sent to the client, with its formats.
 */
@SdkPublic
public class MobTableData {

	private Map<String, Object> data = new HashMap<>();

	private Map<String, Object> fmtInfo = new HashMap<>();

	/**
	 * What the client gets as the table data: "dataindex", "rowcount" and "rows".
	 */
	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	/**
	 * The number, currency, unit and time-zone formats of the columns.
	 */
	public Map<String, Object> getFmtInfo() {
		return fmtInfo;
	}

	public void setFmtInfo(Map<String, Object> fmtInfo) {
		this.fmtInfo = fmtInfo;
	}
}
