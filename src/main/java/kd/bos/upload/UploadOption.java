package kd.bos.upload;

import java.io.Serializable;

/**
 * Options of the client's upload dialog: several files or one, the title, the accepted file
 * suffixes and the size limit (0 or less for none).
 */
public class UploadOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean multiple;
	private String title;
	private String suffix;
	private int limitSize;

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public int getLimitSize() {
		return limitSize;
	}

	public void setLimitSize(int limitSize) {
		this.limitSize = limitSize;
	}
}
