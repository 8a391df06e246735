package kd.bos.form.operatecol;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One operation link in an operation column of an entry grid: the operation it runs, its
 * caption, and whether it is visible and enabled in a row.
 */
public class OperationColItem implements Serializable {
	private static final long serialVersionUID = 1808452722001186254L;

	private String operationKey;
	private LocaleString operationName;
	private boolean visible = true;
	private boolean locked;
	private String foreColor;

	public OperationColItem() {
	}

	/**
	 * A copy of the item, so each row can change its own items.
	 */
	public OperationColItem(OperationColItem item) {
		this.operationKey = item.operationKey;
		this.operationName = item.operationName;
		this.visible = item.visible;
		this.locked = item.locked;
		this.foreColor = item.foreColor;
	}

	@SimplePropertyAttribute
	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	@SimplePropertyAttribute
	public LocaleString getOperationName() {
		return operationName;
	}

	public void setOperationName(LocaleString operationName) {
		this.operationName = operationName;
	}

	@SimplePropertyAttribute
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@SimplePropertyAttribute
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@SimplePropertyAttribute
	public String getForeColor() {
		return foreColor;
	}

	public void setForeColor(String foreColor) {
		this.foreColor = foreColor;
	}
}
