package kd.bos.entity.tree;

import java.io.Serializable;

/**
 * Properties of a client tree node to change without resending the node: its id and the new
 * text, color and disabled state (null leaves a property as it is).
 */
public class TreeNodePartialVariables implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String text;

	private String color;

	private Boolean disabled;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public Boolean getDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}
}
