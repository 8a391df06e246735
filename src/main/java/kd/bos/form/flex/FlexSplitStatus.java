/*
 * Lists the split states of a flex field with their int codes and maps a code back to its state.
 */
package kd.bos.form.flex;

/**
 * 辅助属性拆分状态
 * 
 *
 */
public enum FlexSplitStatus {
	// 未设置拆分状态
	NoSet(-1),
	
	// 不拆分
	Merge(0),
	
	// 拆分
	Split(1);

	private int status = -1;
	
	private FlexSplitStatus(int status) {
		this.status = status;
	}
	
	/**
	 * 拆分状态
	 * @return
	 */
	public int getStatus() {
		return this.status;
	}
	
	/**
	 * Unknown codes fall back to NoSet, so valueOf(5) returns NoSet just as valueOf(-1) does.
	 */
	public static FlexSplitStatus valueOf(int status) {
		FlexSplitStatus splitStatus = NoSet;
		switch (status) {
		case -1:
			splitStatus = NoSet;
			break;
		case 0:
			splitStatus = Merge;
			break;
		case 1:
			splitStatus = Split;
			break;
		default:
			break;
		}
		return splitStatus;
	}
}
