package kd.bos.form;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Inline size of a form opened with an {@link OpenStyle}, as CSS lengths such as "960px".
 */
public class StyleCss implements Serializable {
	private static final long serialVersionUID = 2279372938151785215L;

	private String width;
	private String height;

	@SimplePropertyAttribute
	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	@SimplePropertyAttribute
	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
