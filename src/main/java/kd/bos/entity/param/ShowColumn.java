package kd.bos.entity.param;

/**
 * A column of the base data lookup list: field key, caption, width and visibility.
 */
public class ShowColumn {

	private String id;
	private String caption;
	private float width;
	private boolean visible = true;

	public ShowColumn() {
	}

	public ShowColumn(String id, String caption, float width, boolean visible) {
		this.id = id;
		this.caption = caption;
		this.width = width;
		this.visible = visible;
	}

	/** Field key of the column. */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
