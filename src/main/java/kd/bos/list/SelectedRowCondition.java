package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Preselects the rows of a list by the values of one field: every row whose field value is one
 * of the given values is selected when the list opens.
 */
public class SelectedRowCondition implements Serializable {
	private static final long serialVersionUID = -7369916244519418530L;

	private String fieldName;
	private List<SelectedRowValue> values = new ArrayList<>();

	public SelectedRowCondition() {
	}

	public SelectedRowCondition(String fieldName, List<SelectedRowValue> values) {
		this.fieldName = fieldName;
		setValues(values);
	}

	@SimplePropertyAttribute
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = SelectedRowValue.class)
	public List<SelectedRowValue> getValues() {
		return values;
	}

	public void setValues(List<SelectedRowValue> values) {
		this.values = values == null ? new ArrayList<>() : values;
	}
}
