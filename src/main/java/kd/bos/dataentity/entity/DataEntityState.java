package kd.bos.dataentity.entity;

/**
 * State flags of a data entity: whether it was loaded from the database and whether its big
 * entries are loaded in pages.
 */
public class DataEntityState {

	private boolean fromDatabase;

	private boolean splitPage;

	public boolean getFromDatabase() {
		return fromDatabase;
	}

	public void setFromDatabase(boolean fromDatabase) {
		this.fromDatabase = fromDatabase;
	}

	public boolean isSplitPage() {
		return splitPage;
	}

	public void setSplitPage(boolean splitPage) {
		this.splitPage = splitPage;
	}
}
