package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * An expression to evaluate, the data it reads fields from, and the active row.
 */
public class ExpressionParameter {

	private final String expression;
	private final RowDataModel rowDataModel;
	private DynamicObject activeRow;

	public ExpressionParameter(String expression, RowDataModel rowDataModel) {
		this.expression = expression;
		this.rowDataModel = rowDataModel;
	}

	public String getExpression() {
		return expression;
	}

	public RowDataModel getRowDataModel() {
		return rowDataModel;
	}

	public DynamicObject getActiveRow() {
		return activeRow;
	}

	public void setActiveRow(DynamicObject activeRow) {
		this.activeRow = activeRow;
	}
}
