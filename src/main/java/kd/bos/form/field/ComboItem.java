package kd.bos.form.field;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One item of a combo list: the stored value, the caption shown, an optional image, and whether
 * the item is shown and selectable.
 */
public class ComboItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;

	private LocaleString caption;

	private String imageKey;

	private boolean itemVisible = true;

	private boolean disable;

	public ComboItem() {
	}

	@SimplePropertyAttribute
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@SimplePropertyAttribute
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@SimplePropertyAttribute
	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

	/**
	 * Whether the item is shown (default true).
	 */
	@SimplePropertyAttribute
	public boolean isItemVisible() {
		return itemVisible;
	}

	public void setItemVisible(boolean itemVisible) {
		this.itemVisible = itemVisible;
	}

	/**
	 * Whether the item is shown but cannot be selected.
	 */
	@SimplePropertyAttribute
	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}
}
