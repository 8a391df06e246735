package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.form.container.Container;
import kd.bos.form.operatecol.OperationColItem;
import kd.sdk.annotation.SdkPublic;

/**
 * A column of an entry grid that shows operation links for each row instead of a field value.
 */
@SdkPublic
public class OperationColumn extends Container {

	private List<OperationColItem> operationColItems = new ArrayList<>();

	/**
	 * The operation items of the column, as designed.
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = OperationColItem.class)
	public List<OperationColItem> getOperationColItems() {
		return operationColItems;
	}

	public void setOperationColItems(List<OperationColItem> operationColItems) {
		this.operationColItems = operationColItems == null ? new ArrayList<>() : operationColItems;
	}

	/**
	 * The cell value of one row: the row's copy of the items (after the package-data listeners
	 * had their say), without empty entries.
	 */
	public List<OperationColItem> getBindingOperationColItems(List<OperationColItem> rowItems) {
		List<OperationColItem> items = new ArrayList<>(rowItems.size());
		for (OperationColItem item : rowItems) {
			if (item != null) {
				items.add(item);
			}
		}
		return items;
	}
}
