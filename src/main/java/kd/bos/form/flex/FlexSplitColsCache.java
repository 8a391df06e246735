package kd.bos.form.flex;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The split columns of a flex field, kept as JSON in the page cache under
 * "&lt;fieldKey&gt;.splitCols": every dimension column shown for the field so far, in the order
 * first shown.
 */
public class FlexSplitColsCache {

	private Set<FlexSplitColumn> allSplitColumnSet = new LinkedHashSet<>();

	/**
	 * The split columns (live set).
	 */
	public Set<FlexSplitColumn> getAllSplitColumnSet() {
		return allSplitColumnSet;
	}

	public void setAllSplitColumnSet(Set<FlexSplitColumn> allSplitColumnSet) {
		this.allSplitColumnSet = allSplitColumnSet == null ? new LinkedHashSet<>() : allSplitColumnSet;
	}
}
