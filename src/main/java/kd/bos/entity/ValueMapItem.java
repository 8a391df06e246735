/*
 * A plain serializable bean: the no-argument constructor leaves all three fields null, the other
 * sets them at once, each getter carries SimplePropertyAttribute, and setters store any value,
 * null included, unchecked.
 */
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One option of a combo field: the stored value, its caption and an optional image.
 */
public class ValueMapItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imageKey;

	private String value;

	private LocaleString name;

	public ValueMapItem() {
	}

	/**
	 * Stored as given, in the order image key, value, name; swapping the first two arguments
	 * silently swaps the image key and stored value.
	 */
	public ValueMapItem(String imageKey, String value, LocaleString name) {
		this.imageKey = imageKey;
		this.value = value;
		this.name = name;
	}

	@SimplePropertyAttribute
	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

	@SimplePropertyAttribute
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}
}
