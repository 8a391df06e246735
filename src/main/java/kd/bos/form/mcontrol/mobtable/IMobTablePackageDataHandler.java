package kd.bos.form.mcontrol.mobtable;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;
import kd.sdk.annotation.SdkPublic;

/**
 * 移动端样式的表格加载数据处理接口<br/>
 * 用于查询设置在listfield中的绑定数据<br/>
 * 以及把业务平台的数据转换为前端需要的格式<br/>
 * 重写实现handleData方法和getFmtInfo方法<br/>
 *
 */
@SdkPublic
public interface IMobTablePackageDataHandler {
		/**
		 * 返回封装好的处理结果
		 * @param args MobTablePackageDataHandlerArgs 传递的参数
		 * @return MobTableHandleResult, 查询处理后的结果
		 *
		 * @see kd.bos.form.mcontrol.mobtable.MobTable
		 *
		 */
	MobTableHandleResult handleData(MobTablePackageDataHandlerArgs args);

	/**
	 * 返回前端需要显示类型的键值对<br/>
	 * @param args MobTablePackageDataHandlerArgs
	 * @return Map<String, Object>
	 *
	 * @see kd.bos.form.mcontrol.mobtable.MobTable
	 */
	Map<String, Object> getFmtInfo(MobTablePackageDataHandlerArgs args);

	/**
	 *
	 * 机组/子表形式的移动端表格，返回查询数据
	 * @param args
	 * @return
	 */
	default DynamicObjectCollection getData(MobTablePackageDataHandlerArgs args) {
		return null;
	};

	/**
	 * 汇总数据计算方法，默认不执行
	 * 单行数据变动时，用于刷新合计行的汇总数据
	 */
	default void handleSummary(MobTablePackageDataHandlerArgs args) {
		return;
	};

}
