package kd.bos.entity;

import java.io.Serializable;

/**
 * Badge shown on a button, toolbar item or tab page: a count or a dot, in a color. Sent to the
 * client as is.
 */
public class BadgeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;

	private String color;

	private boolean dot;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public boolean isDot() {
		return dot;
	}

	public void setDot(boolean dot) {
		this.dot = dot;
	}
}
