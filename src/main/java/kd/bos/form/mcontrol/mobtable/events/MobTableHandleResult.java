package kd.bos.form.mcontrol.mobtable.events;

import java.util.List;
import java.util.Map;
import kd.bos.form.mcontrol.mobtable.MobTableRowData;
import kd.sdk.annotation.SdkPublic;

/**
 * What a package-data handler made of the rows of a mobile table: the packed rows and the formats.
 */
@SdkPublic
public class MobTableHandleResult {

	private List<MobTableRowData> mobTableRowDataList;

	private Map<String, Object> fmtInfo;

	public List<MobTableRowData> getMobTableRowDataList() {
		return mobTableRowDataList;
	}

	public void setMobTableRowDataList(List<MobTableRowData> mobTableRowDataList) {
		this.mobTableRowDataList = mobTableRowDataList;
	}

	public Map<String, Object> getFmtInfo() {
		return fmtInfo;
	}

	public void setFmtInfo(Map<String, Object> fmtInfo) {
		this.fmtInfo = fmtInfo;
	}
}
