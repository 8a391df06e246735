package kd.bos.form.flex.event;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Raised while the controls of a flex editor are created for a base data record; listeners may
 * change, reorder or remove the control metas. The source is the flex control.
 */
public class FlexControlMetaEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final DynamicObject baseDataObj;

	private final List<Map<String, Object>> controlMetas;

	public FlexControlMetaEvent(Object source, DynamicObject baseDataObj, List<Map<String, Object>> controlMetas) {
		super(source);
		this.baseDataObj = baseDataObj;
		this.controlMetas = controlMetas;
	}

	/**
	 * The base data record whose flex dimensions are edited.
	 */
	public DynamicObject getBaseDataObj() {
		return baseDataObj;
	}

	/**
	 * The control metas of the editor, one per dimension (live list).
	 */
	public List<Map<String, Object>> getControlMetas() {
		return controlMetas;
	}
}
