/*
 * Event telling which field and row of a mobile table was clicked as a hyperlink. The field name
 * and row index are fixed when the event is built. The row's data map starts null and is attached
 * afterwards through its setter.
 */
package kd.bos.form.mcontrol.mobtable.events;

import java.util.EventObject;
import java.util.Map;

import kd.bos.script.annotations.KSMethod;

public class MobTableHyperLinkClickEvent extends EventObject
{
	private static final long serialVersionUID = -2114539664138337246L;

	private final String fieldName;
	private final int rowIndex;
	
	private Map<String, Object> rowDataMap = null;

	public MobTableHyperLinkClickEvent(final Object source, final String fieldName, final int rowIndex)
	{
		super(source);
		this.fieldName = fieldName;
		this.rowIndex = rowIndex;
	}

	@KSMethod
	public String getFieldName()
	{
		return fieldName;
	}

	@KSMethod	
	public int getRowIndex()
	{
		return rowIndex;
	}

	public Map<String, Object> getRowDataMap()
	{
		return rowDataMap;
	}

	public void setRowDataMap(Map<String, Object> rowDataMap)
	{
		this.rowDataMap = rowDataMap;
	}

}
