package kd.bos.dataentity.entity;

/**
 * Paging state of an entry of a data model: rows per batch, total row count and index of the
 * first loaded row.
 */
public class EntryInfo {

	private int pageSize;

	private Integer rowCount;

	private int startRowIndex;

	public EntryInfo() {
	}

	public EntryInfo(int pageSize, Integer rowCount, int startRowIndex) {
		this.pageSize = pageSize;
		this.rowCount = rowCount;
		this.startRowIndex = startRowIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Total number of rows of the entry, or null when unknown.
	 */
	public Integer getRowCount() {
		return rowCount;
	}

	public void setRowCount(Integer rowCount) {
		this.rowCount = rowCount;
	}

	public int getStartRowIndex() {
		return startRowIndex;
	}

	public void setStartRowIndex(int startRowIndex) {
		this.startRowIndex = startRowIndex;
	}
}
