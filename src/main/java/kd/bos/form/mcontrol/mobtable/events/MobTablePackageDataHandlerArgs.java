package kd.bos.form.mcontrol.mobtable.events;

import java.util.List;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.mcontrol.mobtable.MobTable;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;
import kd.sdk.annotation.SdkPublic;

/**
 * What a package-data handler of a mobile table works on: the bill, entry and form it shows, the table, its view and columns, and the loaded rows.
 */
@SdkPublic
public class MobTablePackageDataHandlerArgs {

	private String entityId;

	private String entryKey;

	private String entityTypeId;

	private Object pkId;

	private MobTable control;

	private IFormView view;

	private List<MobTableColumn> mobTableColumns;

	private DynamicObjectCollection pageData;

	/**
	 * The entity named by the table data source.
	 */
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	/**
	 * The entry whose rows are shown.
	 */
	public String getEntryKey() {
		return entryKey;
	}

	public void setEntryKey(String entryKey) {
		this.entryKey = entryKey;
	}

	/**
	 * The entity type of the form the table is on.
	 */
	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	/**
	 * The primary key of the bill, or null when not saved.
	 */
	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	/**
	 * The table.
	 */
	public MobTable getControl() {
		return control;
	}

	public void setControl(MobTable control) {
		this.control = control;
	}

	/**
	 * The view of the table.
	 */
	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	/**
	 * The columns in display order.
	 */
	public List<MobTableColumn> getMobTableColumns() {
		return mobTableColumns;
	}

	public void setMobTableColumns(List<MobTableColumn> mobTableColumns) {
		this.mobTableColumns = mobTableColumns;
	}

	/**
	 * The rows loaded for the table.
	 */
	public DynamicObjectCollection getPageData() {
		return pageData;
	}

	public void setPageData(DynamicObjectCollection pageData) {
		this.pageData = pageData;
	}
}
