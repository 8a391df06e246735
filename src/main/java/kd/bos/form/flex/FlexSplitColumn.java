package kd.bos.form.flex;

import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A grid column that shows one dimension of a flex field split out of the field's column: its
 * caption and its data index (for example "flexKey__dimension"). Two columns with the same data
 * index are the same column.
 */
public class FlexSplitColumn {

	private LocaleString columnName;

	private String dataIndex;

	public FlexSplitColumn() {
	}

	public LocaleString getColumnName() {
		return columnName;
	}

	public void setColumnName(LocaleString columnName) {
		this.columnName = columnName;
	}

	public String getDataIndex() {
		return dataIndex;
	}

	public void setDataIndex(String dataIndex) {
		this.dataIndex = dataIndex;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof FlexSplitColumn)) {
			return false;
		}
		return Objects.equals(dataIndex, ((FlexSplitColumn) obj).dataIndex);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(dataIndex);
	}
}
