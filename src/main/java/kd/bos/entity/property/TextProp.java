package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A text field, with its length bounds and whether it holds a password. (The length getters keep
 * their historical spelling.)
 */
public class TextProp extends FieldProp {

	private int maxLenth = 255;

	private int minLenth;

	private boolean password;

	public TextProp() {
		setPropertyType(String.class);
	}

	@SimplePropertyAttribute
	public int getMaxLenth() {
		return maxLenth;
	}

	public void setMaxLenth(int maxLenth) {
		this.maxLenth = maxLenth;
	}

	@SimplePropertyAttribute
	public int getMinLenth() {
		return minLenth;
	}

	public void setMinLenth(int minLenth) {
		this.minLenth = minLenth;
	}

	@SimplePropertyAttribute
	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}
}
