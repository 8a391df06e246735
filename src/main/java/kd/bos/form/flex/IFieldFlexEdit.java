/*
 * Routes a split or merge trigger on a flex edit control to a handler, passing the control and the
 * current row index of its entry.
 */
package kd.bos.form.flex;

import java.util.function.BiConsumer;

import kd.bos.entity.EntryType;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.IFormView;
import kd.bos.form.field.FlexEdit;

/**
 * IFieldFlexEdit 辅助属性数据拆分合并基础接口类
 * 
 *
 */
public interface IFieldFlexEdit {
    
	/**
	 * 辅助属性拆分合并事件委托
	 * @param view     当前表单视图
	 * @param key      触发拆分合并事件的控件标识
	 * @param handle   拆分合并操作方法
	 */
	default boolean splitDelegate(IFormView view, String key, BiConsumer<FlexEdit, Integer> handle) {
		// Drops the key's first two characters and takes the text before the first "__" as the
		// control key, so "xxflex1__split" gives "flex1". The cast fails if that control is not a
		// FlexEdit.
		String[] keys = key.substring(2).split("__");
		Object btn = view.getControl(keys[0]);
		FlexEdit be = (FlexEdit)btn;
		if(be.splitEnable()) {
			// 当前已经合并则不操作
			if (String.valueOf(FlexSplitStatus.Merge.getStatus()).equals(view.getPageCache().get(be.getKey() + ".splitStatus"))) {
				return false;
			}
			FlexProp prop = (FlexProp)view.getModel().getProperty(keys[0]);
			if (prop.getParent() instanceof EntryType) {
				String entryName = prop.getParent().getName();
				Integer rowIndex = view.getModel().getEntryCurrentRowIndex(entryName);
				handle.accept(be, rowIndex);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 合并保存拆分中的辅助属性数据
	 * @param view     当前表单视图
	 * @param key      触发拆分合并事件的控件标识
	 */
	default void splitSaveDelegate(IFormView view, String key) {
		splitDelegate(view, key, FlexEdit::splitSaveFlexData);
	}
}
