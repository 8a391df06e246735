package kd.bos.entity.list.column;

/**
 * Describes one column of a list: the key of the column and the field it shows.
 */
public abstract class AbstractColumnDesc {

	private String key;

	private String fieldKey;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}
}
