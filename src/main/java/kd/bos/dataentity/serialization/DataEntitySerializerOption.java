package kd.bos.dataentity.serialization;

/**
 * Options of {@link DataEntitySerializer}.
 */
public class DataEntitySerializerOption {

	private boolean includeComplexProperty;

	/**
	 * True when nested beans (complex properties) are written in full; otherwise they are left
	 * out (a referenced dynamic object is written as its primary key).
	 */
	public boolean isIncludeComplexProperty() {
		return includeComplexProperty;
	}

	public void setIncludeComplexProperty(boolean includeComplexProperty) {
		this.includeComplexProperty = includeComplexProperty;
	}
}
