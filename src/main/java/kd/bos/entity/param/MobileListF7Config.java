/*
 * Holds the mobile lookup list settings as plain mutable state: each getter returns its field
 * exactly as last set, and the defaults are off, no tree, not modal, 20 rows per page and search
 * shown.
 */
package kd.bos.entity.param;

/**
 * Bill parameter settings of the mobile list used as base data lookup.
 */
public class MobileListF7Config {

	/**
	 * False until set, so a new config, such as the one BillParam makes when given null, leaves
	 * the mobile lookup list off.
	 */
	private boolean enabled;
	private boolean enabledTree;
	private boolean showModal;
	/**
	 * The three field keys stay null until set.
	 */
	private String iconField;
	private String primaryField;
	private String secondField;
	/**
	 * Rows per page, 20 unless set; the setter stores any int as given.
	 */
	private int pageRow = 20;
	/**
	 * The only boolean here that defaults to true, so search shows unless it is turned off.
	 */
	private boolean showSearch = true;

	/** Whether the mobile lookup list is used at all. */
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Whether the tree list variant is used. */
	public boolean isEnabledTree() {
		return enabledTree;
	}

	public void setEnabledTree(boolean enabledTree) {
		this.enabledTree = enabledTree;
	}

	public boolean isShowModal() {
		return showModal;
	}

	public void setShowModal(boolean showModal) {
		this.showModal = showModal;
	}

	public String getIconField() {
		return iconField;
	}

	public void setIconField(String iconField) {
		this.iconField = iconField;
	}

	public String getPrimaryField() {
		return primaryField;
	}

	public void setPrimaryField(String primaryField) {
		this.primaryField = primaryField;
	}

	public String getSecondField() {
		return secondField;
	}

	public void setSecondField(String secondField) {
		this.secondField = secondField;
	}

	public int getPageRow() {
		return pageRow;
	}

	public void setPageRow(int pageRow) {
		this.pageRow = pageRow;
	}

	public boolean isShowSearch() {
		return showSearch;
	}

	public void setShowSearch(boolean showSearch) {
		this.showSearch = showSearch;
	}
}
