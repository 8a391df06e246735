/*
 * Holds the inputs a field formatter needs for one page of list data: the entity, the column
 * descriptors, the page rows, flags for Qing or export output, the page size and package-data
 * listeners. The entity is given either as a name through the deprecated constructor or as a
 * MainEntityType, and getEntityId prefers the type's name when a type is present. Key fields are
 * looked up from the entity type on first use and then kept.
 */
package kd.bos.form.field.format;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.sdk.annotation.SdkPublic;

/**
 * 格式化字段是的上下文
 * 
 *
 */
@SdkPublic
public class FieldFormatContext {

	private String entityId;

	private DynamicObjectCollection pageData;

	private Map<String, String> keyFieldMap;

	private List<AbstractColumnDesc> cols;

	private boolean forQing;

	private boolean forExport;

	private int perPageSize;

	private MainEntityType entityType;

	/**
	 * Null until setPackageDataListeners is called, because neither constructor sets it.
	 */
	private List<Consumer<PackageDataEvent>> packageDataListeners;

	public boolean isForQing() {
		return forQing;
	}

	public void setForQing(boolean forQing) {
		this.forQing = forQing;
	}

	public boolean isForExport() {
		return forExport;
	}

	public void setForExport(boolean forExport) {
		this.forExport = forExport;
	}

	public DynamicObjectCollection getPageData() {
		return pageData;
	}

	public void setPageData(DynamicObjectCollection pageData) {
		this.pageData = pageData;
	}

	public List<AbstractColumnDesc> getCols() {
		return cols;
	}

	public int getPerPageSize() {
		return perPageSize;
	}

	public void setPerPageSize(int perPageSize) {
		this.perPageSize = perPageSize;
	}

	public List<Consumer<PackageDataEvent>> getPackageDataListeners() {
		return packageDataListeners;
	}

	public void setPackageDataListeners(List<Consumer<PackageDataEvent>> packageDataListeners) {
		this.packageDataListeners = packageDataListeners;
	}

	@Deprecated
	public FieldFormatContext(String entityId, List<AbstractColumnDesc> cols, DynamicObjectCollection pageData) {
		this.entityId = entityId;
		this.pageData = pageData;
		this.cols = cols;
	}

	public FieldFormatContext(MainEntityType entityType, List<AbstractColumnDesc> cols, DynamicObjectCollection pageData) {
		this.entityType = entityType;
		this.pageData = pageData;
		this.cols = cols;
	}

	/**
	 * The result is cached only when it is non-null; if the lookup returns null, it runs again on
	 * the next call.
	 */
	public Map<String, String> getKeyFields() {
		if (keyFieldMap == null) {
			this.keyFieldMap = EntityTypeUtil.getKeyFields(entityType);
		}
		return keyFieldMap;
	}

	public String getEntityId() {
		 // For a context built from a MainEntityType this is the type's name, and the stored
		 // entityId is used only when no type was given.
		 return entityType != null ? entityType.getName() : entityId;
	}

	
}
