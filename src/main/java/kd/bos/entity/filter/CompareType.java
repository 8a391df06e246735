package kd.bos.entity.filter;

/**
 * A compare operator offered for a filter field: id, display name, operator text, the kind of
 * input it takes and whether it needs input at all.
 */
public class CompareType {

	/** No value is entered, for example "is null" or "today". */
	public static final int INPUT_NONE = 0;
	/** One value of the field's type. */
	public static final int INPUT_SINGLE = 1;
	/** Several values of the field's type. */
	public static final int INPUT_MULTI = 2;
	/** Another field of the entity. */
	public static final int INPUT_FIELD = 3;

	private String id;
	private String name;
	private String value;
	private int inputCtlType;
	private boolean needInput;

	public CompareType() {
	}

	public CompareType(String id, String name, String value, int inputCtlType, boolean needInput) {
		this.id = id;
		this.name = name;
		this.value = value;
		this.inputCtlType = inputCtlType;
		this.needInput = needInput;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The operator text, for example "=", "like" or "in". */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** One of the INPUT_ constants. */
	public int getInputCtlType() {
		return inputCtlType;
	}

	public void setInputCtlType(int inputCtlType) {
		this.inputCtlType = inputCtlType;
	}

	public boolean isNeedInput() {
		return needInput;
	}

	public void setNeedInput(boolean needInput) {
		this.needInput = needInput;
	}

	@Override
	public String toString() {
		return id + ":" + name;
	}
}
