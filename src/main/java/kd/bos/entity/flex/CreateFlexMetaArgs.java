package kd.bos.entity.flex;

import java.util.ArrayList;
import java.util.List;

/**
 * Arguments for building the runtime metadata of a flex field's form: the host form, the flex
 * field key, the flex type and the flex properties in use.
 */
public class CreateFlexMetaArgs {

	private String formId;
	private String flexKey;
	private int flexTypeId;
	private List<Long> propertyIds;

	public CreateFlexMetaArgs(String formId, String flexKey, int flexTypeId, List<Long> propertyIds) {
		this.formId = formId;
		this.flexKey = flexKey;
		this.flexTypeId = flexTypeId;
		this.propertyIds = propertyIds == null ? new ArrayList<>() : propertyIds;
	}

	public String getFormId() {
		return formId;
	}

	public String getFlexKey() {
		return flexKey;
	}

	public int getFlexTypeId() {
		return flexTypeId;
	}

	/** Ids of the flex properties shown. */
	public List<Long> getPropertyIds() {
		return propertyIds;
	}
}
