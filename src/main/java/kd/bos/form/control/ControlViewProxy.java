package kd.bos.form.control;

import java.util.Map;

/**
 * 控件客户端代理，辅助Form进行案例服务端的代理
 */
public interface ControlViewProxy {
	
	/**
	 * 重置数据状态
	 */
	public void resetActions();
	
	/**
	 * 获取本次提交的控件状态更新数据<br/>
	 * 主要用于多表格控件加锁解锁的结果更新<br/>
	 * 每个action包含tabPageId和四个状态列表<br/>
	 *
	 * @return 控件状态列表
	 */
	public java.util.List<Map<String, Object>> getControlsState();
	
}
