package kd.bos.entity.tree;

import java.io.Serializable;

/**
 * The icon a client tree shows after the text of its nodes: the icon, its tooltip and whether it
 * shows only while the mouse is over a node.
 */
public class SuffixIconProps implements Serializable {

	private static final long serialVersionUID = 1L;

	private String icon;

	private String tips;

	private boolean showOnHover;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public boolean isShowOnHover() {
		return showOnHover;
	}

	public void setShowOnHover(boolean showOnHover) {
		this.showOnHover = showOnHover;
	}
}
