package kd.bos.form.control;

import java.util.Map;
import kd.bos.dataentity.entity.EntryInfo;
import kd.sdk.annotation.SdkPublic;

/**
 * Paging arithmetic for entry grids over big entries that the model loads batch by batch.
 */
@SdkPublic
public class EntryGridPageHelper {

	/**
	 * Whether the rows of page {@code pageIndex} (pages of {@code pageRows} rows, counted from 1)
	 * lie within the batch of rows the model has loaded. A page past the last one stands for the
	 * last page. Without page information everything is loaded.
	 */
	public boolean inCurrentPageIndex(EntryInfo entryInfo, int rowCount, int pageIndex, int pageRows) {
		if (entryInfo == null || pageRows <= 0) {
			return true;
		}
		int startIndex = Math.max(pageIndex - 1, 0) * pageRows;
		if (rowCount <= startIndex) {
			startIndex = Math.max((rowCount - 1) / pageRows, 0) * pageRows;
		}
		int endIndex = Math.min(startIndex + pageRows, rowCount);
		int batchStart = entryInfo.getStartRowIndex();
		int batchEnd = batchStart + entryInfo.getPageSize();
		return startIndex >= batchStart && endIndex <= batchEnd;
	}

	/**
	 * Makes the page information of the client data count every row of the entry when the model
	 * holds only a batch of them: "datacount" and "rowcount" become the entry's full row count,
	 * "pagecount" is computed from it, and the pager is shown. When the batch holds every row,
	 * the (possibly filtered) count of the data stays.
	 */
	public void ensureEntryData(Map<String, Object> data, EntryInfo entryInfo) {
		if (data == null || entryInfo == null || entryInfo.getRowCount() == null) {
			return;
		}
		int total = entryInfo.getRowCount().intValue();
		Object count = data.get("datacount");
		int loaded = count instanceof Number ? ((Number) count).intValue() : 0;
		if (total <= loaded || entryInfo.getStartRowIndex() == 0 && entryInfo.getPageSize() >= total) {
			return;
		}
		Object rowsValue = data.get("pagerows");
		int pageRows = rowsValue instanceof Number ? ((Number) rowsValue).intValue() : 0;
		data.put("datacount", total);
		data.put("rowcount", total);
		if (pageRows > 0) {
			data.put("pagecount", total / pageRows + (total % pageRows > 0 ? 1 : 0));
		}
		data.put("isSplitPage", true);
		data.put("phide", false);
	}
}
