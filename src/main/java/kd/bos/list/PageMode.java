/*
 * Lists the two page display modes with their int codes. valueOf(int) maps a code back to a mode
 * and returns Default for any code it does not know, so 3 gives Default.
 */
package kd.bos.list;

import kd.sdk.annotation.SdkPublic;

/**
 * 页面显示模式<p>
 * Default - 常规模式：正常的列表交互和样式（保持当前的使用方式）<p>
 * Simplest - 极简模式：纯净的列表交互和样式（去除工具栏、表头、底部统计行、分页条等外围辅助信息，只保留基础展示）<p>
 * <p>
 * @see ListShowParameter
 *
 */
@SdkPublic
public enum PageMode {
	
	/**
	 * 常规模式
	 */
	Default(1),
	
	/**
	 * 极简模式
	 */
	Simplest(2);

	private int pageMode;

	PageMode(int pageMode) {
		this.pageMode = pageMode;
	}

	public int getPageMode() {
		return pageMode;
	}

	public static PageMode valueOf(int pageMode) {
		for (PageMode value : PageMode.values()) {
			if (value.getPageMode() == pageMode) {
				return value;
			}
		}
		return PageMode.Default;
	}
	
}
