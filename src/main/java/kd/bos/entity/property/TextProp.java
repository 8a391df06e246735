package kd.bos.entity.property;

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

	public int getMaxLenth() {
		return maxLenth;
	}

	public void setMaxLenth(int maxLenth) {
		this.maxLenth = maxLenth;
	}

	public int getMinLenth() {
		return minLenth;
	}

	public void setMinLenth(int minLenth) {
		this.minLenth = minLenth;
	}

	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}
}
