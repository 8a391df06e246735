/*
 * Holds a form's watermark settings as a plain serializable bean whose setters store values
 * without checks; a new instance is off, has no text, and uses font size 14, color #000000,
 * opacity 0.1 and angle -30.
 */
package kd.bos.form.watermark;

import java.io.Serializable;

/**
 * The watermark a form shows over its content: whether it is on, the text and how it is drawn.
 */
public class WaterMark implements Serializable {
	/**
	 * A fixed serialization id; changing it makes watermarks serialized earlier unreadable by Java
	 * deserialization.
	 */
	private static final long serialVersionUID = -5216327520962733436L;

	private boolean enable;
	private String text;
	private int fontSize = 14;
	private String color = "#000000";
	private double opacity = 0.1;
	private int angle = -30;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public double getOpacity() {
		return opacity;
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}
}
