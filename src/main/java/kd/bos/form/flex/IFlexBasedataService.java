package kd.bos.form.flex;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.flex.event.FlexControlMetaEvent;
import kd.bos.form.flex.event.GridFlexBindDataEvent;

/**
 * Hooks of a flex type into the flex editor: how the flex dimensions of a base data record are
 * shown, ordered, defaulted and filtered. A flex type names its implementation; without one
 * {@link AbstractFlexBasedataService} applies.
 */
public interface IFlexBasedataService {

	/**
	 * Before the F7 list of a flex dimension opens.
	 */
	void beforeFlexItemF7(BeforeF7SelectEvent e);

	/**
	 * Whether the dimension {@code key} of the base data record is value-controlled.
	 */
	boolean isValComControl(DynamicObject baseDataObj, String key);

	/**
	 * The order in which the dimensions of the base data record are shown, or null for the
	 * metadata order.
	 */
	List<String> flexItemDisplayOrder(DynamicObject baseDataObj);

	/**
	 * The default value of the dimension {@code flexNumber} for the base data record, or null.
	 */
	DynamicObject getFlexItemDefValueInfo(DynamicObject baseDataObj, String flexNumber);

	/**
	 * The dimensions enabled for the base data record, or null for all.
	 */
	List<String> getFlexEnableList(DynamicObject baseDataObj);

	/**
	 * While the controls of the flex editor are created; the metas may be changed.
	 */
	void createFlexControlMetas(FlexControlMetaEvent e);

	/**
	 * After an entry grid bound its rows, for each flex column; may add partial flex metadata.
	 */
	default void afterGridBindData(GridFlexBindDataEvent e) {
	}
}
