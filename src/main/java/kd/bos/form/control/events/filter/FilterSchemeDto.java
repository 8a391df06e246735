package kd.bos.form.control.events.filter;

import java.util.List;
import kd.sdk.annotation.SdkPublic;

/**
 * A filter scheme about to be saved, as handed to a verify function: its condition rows and whether it is fixed and shared.
 */
@SdkPublic
public class FilterSchemeDto {

	private final List<FilterSchemeRow> filterSchemeRows;

	private final boolean fixed;

	private final boolean share;

	public FilterSchemeDto(List<FilterSchemeRow> filterSchemeRows, boolean fixed, boolean share) {
		this.filterSchemeRows = filterSchemeRows;
		this.fixed = fixed;
		this.share = share;
	}

	/**
	 * The condition rows in order.
	 */
	public List<FilterSchemeRow> getFilterSchemeRows() {
		return filterSchemeRows;
	}

	/**
	 * Whether the scheme is fixed.
	 */
	public boolean isFixed() {
		return fixed;
	}

	/**
	 * Whether the scheme is shared with other users.
	 */
	public boolean isShare() {
		return share;
	}
}
