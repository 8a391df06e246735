package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/**
 * The view of a list page: it shows the records of a bill or base data form.
 */
public interface IListView extends IFormView {

	/**
	 * The form whose records the list shows.
	 */
	String getBillFormId();

	/**
	 * Every row the list currently holds (all pages loaded so far).
	 */
	ListSelectedRowCollection getCurrentListAllRowCollection();
}
