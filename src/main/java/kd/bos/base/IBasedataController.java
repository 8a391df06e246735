package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

/**
 * A base data controller plugin: it adds the filters that restrict which records of a base data
 * entity may be picked (F7 lists, fuzzy search, filter columns).
 */
public interface IBasedataController {

	/**
	 * Adds the controller's filters to the event's filter list.
	 */
	void buildBaseDataCoreFilter(BaseDataCustomControllerEvent e);
}
