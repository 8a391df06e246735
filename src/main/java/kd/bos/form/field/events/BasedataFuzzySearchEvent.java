package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.List;

/**
 * Raised with the rows a basedata field's fuzzy lookup found; listeners may rework or replace
 * them before they go to the client. The source is the field control.
 */
public class BasedataFuzzySearchEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private List<Object> queryData;

	public BasedataFuzzySearchEvent(Object source, List<Object> queryData) {
		super(source);
		this.queryData = queryData;
	}

	/**
	 * The found rows (each a list of column values).
	 */
	public List<Object> getQueryData() {
		return queryData;
	}

	public void setQueryData(List<Object> queryData) {
		this.queryData = queryData;
	}
}
