/*
 * Holds the server-side context of a list's columns: the fields the user cannot read, the
 * unreadable header fields and whether single-organization mode is on. The constructor sets all
 * three, and only the header set has a setter.
 */
package kd.bos.list;

import java.util.List;
import java.util.Set;

/**
 * 存放服务端列表的上下文
 * 
 *
 */
public class ListColumnContext {

	/**
	 * 不可读字段
	 */
	private List<String> blackFields;
	/*
	 * 单组织模式
	 */
	private boolean is_SingleOrgMode;
	/**
	 * 单据头的不可读字段
	 */
	private Set<String> canNotReadFields;

	public Set<String> getCanNotReadFields() {
		return canNotReadFields;
	}

	public void setCanNotReadFields(Set<String> canNotReadFields) {
		this.canNotReadFields = canNotReadFields;
	}

	public List<String> getBlackFields() {
		return blackFields;
	}

	public boolean isSingleOrgMode() {
		return is_SingleOrgMode;
	}

	public ListColumnContext(Set<String> canNotReadFields, List<String> blackFields, boolean isSingleOrgMode) {
		this.canNotReadFields = canNotReadFields;
		this.blackFields = blackFields;
		is_SingleOrgMode = isSingleOrgMode;
	}

	/**
	 * This constructor leaves canNotReadFields null, so getCanNotReadFields returns null until
	 * setCanNotReadFields is called.
	 */
	@Deprecated
	public ListColumnContext(List<String> blackFields, boolean isSingleOrgMode) {
		this.blackFields = blackFields;
		is_SingleOrgMode = isSingleOrgMode;
	}
}
