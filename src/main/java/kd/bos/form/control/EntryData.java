package kd.bos.form.control;

import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;

/**
 * One page of an entry grid as bound to the client: the page range, its data entities, the client data and the formats.
 */
@SdkPublic
public class EntryData {

	private final String entryKey;

	private final int startIndex;

	private final int endIndex;

	private final int pageCount;

	private final DynamicObject[] dataEntitys;

	private final Map<String, Object> data;

	private final Map<String, Object> fmtInfo;

	public EntryData(String entryKey, int startIndex, int endIndex, int pageCount, DynamicObject[] dataEntitys,
			Map<String, Object> data, Map<String, Object> fmtInfo) {
		this.entryKey = entryKey;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.pageCount = pageCount;
		this.dataEntitys = dataEntitys;
		this.data = data;
		this.fmtInfo = fmtInfo;
	}

	public String getEntryKey() {
		return entryKey;
	}

	/**
	 * The first row of the page (absolute row index).
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * The row after the last row of the page.
	 */
	public int getEndIndex() {
		return endIndex;
	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * The data entities of the page rows.
	 */
	public DynamicObject[] getDataEntitys() {
		return dataEntitys;
	}

	/**
	 * What the client gets as the grid's "data": rows, row count, page information, data index.
	 */
	public Map<String, Object> getData() {
		return data;
	}

	/**
	 * The number, currency, unit and time-zone formats of the page.
	 */
	public Map<String, Object> getFmtInfo() {
		return fmtInfo;
	}
}
