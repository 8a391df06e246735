package kd.bos.entity.filter;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A serializable carrier of one QFilter in its serialized string form.
 */
public class QFilterDto {

	private String filter;

	public QFilterDto() {
	}

	public QFilterDto(String filter) {
		this.filter = filter;
	}

	/** The QFilter as given by {@code QFilter.toSerializedString()}. */
	@SimplePropertyAttribute(name = "Filter")
	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
}
