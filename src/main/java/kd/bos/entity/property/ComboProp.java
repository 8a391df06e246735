package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.entity.ValueMapItem;

/**
 * A combo field: the value is one of a fixed list of options.
 */
public class ComboProp extends FieldProp {

	private List<ValueMapItem> comboItems = new ArrayList<>();

	public ComboProp() {
		setPropertyType(String.class);
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = ValueMapItem.class)
	public List<ValueMapItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<ValueMapItem> comboItems) {
		this.comboItems = comboItems == null ? new ArrayList<>() : comboItems;
	}

	/**
	 * The caption (in the current language) of the option with the given value; the value itself
	 * when no option has it.
	 */
	public String getItemByName(String value) {
		if (value == null) {
			return null;
		}
		for (ValueMapItem item : comboItems) {
			if (value.equals(item.getValue())) {
				return item.getName() == null ? value : item.getName().toString();
			}
		}
		return value;
	}

	@Override
	public String getFilterControlType() {
		return "combo";
	}
}
