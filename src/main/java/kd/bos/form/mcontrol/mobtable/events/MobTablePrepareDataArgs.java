/*
 * Argument object for the mobile table data-preparation event. It holds a mutable list of column
 * keys that starts empty and can be replaced as a whole.
 */
package kd.bos.form.mcontrol.mobtable.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class MobTablePrepareDataArgs extends EventObject
{
	private static final long serialVersionUID = -3730609214910423109L;

	List<String> mobTableColKeys = new ArrayList<>();

	public MobTablePrepareDataArgs(Object source)
	{
		super(source);
	}

	public List<String> getMobTableColKeys()
	{
		return mobTableColKeys;
	}

	public void setMobTableColKeys(List<String> mobTableColKeys)
	{
		this.mobTableColKeys = mobTableColKeys;
	}
}
