package kd.bos.entity;

/**
 * Permission control settings of an entity: the data dimension ("DIM_ORG", "DIM_NULL", ...), the
 * field that carries it, an assistant dimension field and whether functions are checked.
 */
public class PermissionControlType {

	private String dimension;

	private String dataDimensionField;

	private String dataAssistDimensionField;

	private boolean controlFunction;

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getDataDimensionField() {
		return dataDimensionField;
	}

	public void setDataDimensionField(String dataDimensionField) {
		this.dataDimensionField = dataDimensionField;
	}

	public String getDataAssistDimensionField() {
		return dataAssistDimensionField;
	}

	public void setDataAssistDimensionField(String dataAssistDimensionField) {
		this.dataAssistDimensionField = dataAssistDimensionField;
	}

	public boolean isControlFunction() {
		return controlFunction;
	}

	public void setControlFunction(boolean controlFunction) {
		this.controlFunction = controlFunction;
	}
}
