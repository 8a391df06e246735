/*
 * Collects the columns shown in a base data fuzzy search; each addItem call builds one ShowColumn
 * from a key, caption and width and appends it to the list that getShowColumns returns.
 */
package kd.bos.form.field.events;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.param.ShowColumn;
import kd.sdk.annotation.SdkPublic;

/**
 * 对基础资料的模糊搜索添加参数的事件
 * 
 *
 */
@SdkPublic
public class AddFuzzySearchEvent implements Serializable {

	private static final long serialVersionUID = 6312901919502624451L;

	private List<ShowColumn> showColumns = new ArrayList<>(10);

	public List<ShowColumn> getShowColumns() {
		return showColumns;
	}

	/**
	 * Keys are not checked for duplicates, so adding the same key twice yields two columns, in
	 * call order.
	 */
	public void addItem(String key, String caption, float width) {
		ShowColumn showColumn = new ShowColumn();
		showColumn.setId(key);
		showColumn.setCaption(caption);
		showColumn.setWidth(width);
		showColumns.add(showColumn);
	}
}
