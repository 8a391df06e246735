package kd.bos.entity.report;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Style of one cell of a list or report: the row, the field, and the fore and back colors.
 */
public class CellStyle implements Serializable {

	private static final long serialVersionUID = 1L;

	private int row;

	private String fieldKey;

	private String foreColor;

	private String backColor;

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getForeColor() {
		return foreColor;
	}

	public void setForeColor(String foreColor) {
		this.foreColor = foreColor;
	}

	public String getBackColor() {
		return backColor;
	}

	public void setBackColor(String backColor) {
		this.backColor = backColor;
	}

	/**
	 * The style as sent to the client: "fc" fore color and "bc" back color, each only when set.
	 * (The name is historical: it builds the style map, it sets nothing.)
	 */
	public Map<String, Object> setStyles() {
		Map<String, Object> styles = new HashMap<>(2);
		if (foreColor != null && !foreColor.isEmpty()) {
			styles.put("fc", foreColor);
		}
		if (backColor != null && !backColor.isEmpty()) {
			styles.put("bc", backColor);
		}
		return styles;
	}
}
