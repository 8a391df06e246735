package kd.bos.form;

import java.io.Serializable;

/**
 * A link inside a message or notification text. The text holds placeholders ("%s") that the
 * client fills with the links in order. A link opens its url, or, without a url, calls back the
 * message's listener with the link id.
 */
public class MessageBoxLink implements Serializable {
	private static final long serialVersionUID = -1842547404592683574L;

	private String id;
	private String text;
	private String url;

	public MessageBoxLink() {
	}

	public MessageBoxLink(String id, String text, String url) {
		this.id = id;
		this.text = text;
		this.url = url;
	}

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
