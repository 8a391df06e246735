package kd.bos.form.control.grid.column;

import java.util.HashMap;
import java.util.Map;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Control;
import kd.sdk.annotation.SdkPublic;

/**
 * A column of a data grid (a grid whose rows the plugins supply).
 */
@SdkPublic
public class DataGridColumn extends Control {

	private LocaleString caption;

	private int width = 100;

	@SimplePropertyAttribute
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	/**
	 * The column width in pixels.
	 */
	@SimplePropertyAttribute
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * The client description of the column: its data index (the key), header and width; a hidden
	 * column is sent as not visible.
	 */
	public Map<String, Object> createColumn() {
		Map<String, Object> column = new HashMap<>();
		column.put("dataIndex", getKey());
		column.put("header", getCaption());
		column.put("width", getWidth());
		if (isInvisible()) {
			column.put("visible", false);
		}
		return column;
	}
}
