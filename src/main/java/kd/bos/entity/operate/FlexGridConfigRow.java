package kd.bos.entity.operate;

/**
 * A grid layout column of a flex field, whose children are the split columns.
 */
public class FlexGridConfigRow extends GridConfigurationRow {

	private boolean defaultSplit;
	private int flexMaxSize;

	public FlexGridConfigRow() {
	}

	/** Whether the column shows split by default. */
	public boolean isDefaultSplit() {
		return defaultSplit;
	}

	public void setDefaultSplit(boolean defaultSplit) {
		this.defaultSplit = defaultSplit;
	}

	/** Largest number of split columns; 0 for no limit. */
	public int getFlexMaxSize() {
		return flexMaxSize;
	}

	public void setFlexMaxSize(int flexMaxSize) {
		this.flexMaxSize = flexMaxSize;
	}
}
