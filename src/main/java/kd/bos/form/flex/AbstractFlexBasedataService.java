/*
 * Gives IFlexBasedataService a do-nothing base: the two void hooks do nothing, isValComControl
 * returns false, and the three getters for display order, default values and enabled items return
 * null. A subclass can then override only the hooks it needs.
 */
package kd.bos.form.flex;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.flex.event.FlexControlMetaEvent;
import kd.sdk.annotation.SdkPublic;

/**
 * The Class AbstractFlexBasedataService.
 */
@SdkPublic
public class AbstractFlexBasedataService implements IFlexBasedataService {


	public AbstractFlexBasedataService() {

	}


	@Override
	public void beforeFlexItemF7(BeforeF7SelectEvent e ){

	}


	@Override
	public boolean isValComControl(DynamicObject baseDataObj, String key) {
		return false;
	}


	@Override
	public List<String> flexItemDisplayOrder(DynamicObject baseDataObj) {
		// Returns null rather than an empty list, so callers of the base version receive null.
		return null;
	}


	@Override
	public DynamicObject getFlexItemDefValueInfo(DynamicObject baseDataObj, String flexNumber) {
		return null;
	}

	@Override
	public List<String> getFlexEnableList(DynamicObject baseDataObj) {
		return null;
	}

	
	@Override
	public void createFlexControlMetas(FlexControlMetaEvent e ){

		
	}

	

}
