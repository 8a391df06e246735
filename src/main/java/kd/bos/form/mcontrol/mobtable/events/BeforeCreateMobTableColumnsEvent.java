/*
 * Keeps a reference to the column list passed to the constructor rather than a copy, so
 * getMobTableColumns returns that same list and a listener's edits to it reach whoever passed it
 * in. The table and the custom parameters are filled in through setters after construction.
 */
package kd.bos.form.mcontrol.mobtable.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.form.mcontrol.mobtable.MobTable;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised before a mobile table sends its columns; listeners may change the live column list.
 */
@SdkPublic
public class BeforeCreateMobTableColumnsEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private List<MobTableColumn> mobTableColumns;

	public BeforeCreateMobTableColumnsEvent(Object source, List<MobTableColumn> mobTableColumns) {
		super(source);
		this.mobTableColumns = mobTableColumns;
	}

	public List<MobTableColumn> getMobTableColumns() {
		return mobTableColumns;
	}

	/**
	 * Starts as an empty map rather than null, so getCustomParams gives a usable map even when
	 * setCustomParams is never called.
	 */
	private Map<String, Object> customParams = new HashMap<>();

	private MobTable control;

	/**
	 * The table's custom parameters.
	 */
	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public void setCustomParams(Map<String, Object> customParams) {
		this.customParams = customParams;
	}

	public MobTable getControl() {
		return control;
	}

	public void setControl(MobTable control) {
		this.control = control;
	}
}
