/*
 * Builds a "showOperateItems" client action by setting the column id, row key and operation keys
 * as properties; each setter returns the builder so calls can be chained.
 */
package kd.bos.form.builder;

import java.util.List;

public class ShowOpItemBuilder extends ActionBuilder{

	@Override
	public String getMethodName() {
		return "showOperateItems";
	}

	public ShowOpItemBuilder setColumn(String column) {
		setProperty("colId", column);
		return this;
	}
	
	public ShowOpItemBuilder setRowKey(int rowIndex) {
		setProperty("rowKey", rowIndex);
		return this;
	}

	public ShowOpItemBuilder setOperationKeys(List<String> operationKeys) {
		setProperty("opks", operationKeys);
		return this;
	}
}
