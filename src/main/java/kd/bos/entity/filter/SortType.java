package kd.bos.entity.filter;

/**
 * Sort direction of a list column.
 */
public enum SortType {
	/** Not sorted. */
	NotSort,
	ASC,
	DESC
}
