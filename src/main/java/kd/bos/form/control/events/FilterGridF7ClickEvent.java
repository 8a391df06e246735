/*
 * Holds the field name fixed at construction, an entity number that can be set later, and a cancel
 * flag that starts false. Handlers read and change these values on the event. setF7ClickArgs packs
 * the entity id, compare type id, client type and row index into a nested holder.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.sdk.annotation.SdkPublic;

/**
 * 筛选表格中 F7 字段的点击事件，可通过 cancel 取消默认处理。
 */
@SdkPublic
public class FilterGridF7ClickEvent extends EventObject {

	private static final long serialVersionUID = -2680170149489163057L;
	/**
	 * fieldName and entityNumber have package access, so other classes in this package can read
	 * them without the getters.
	 */
	String fieldName;
	String entityNumber;
	private F7ClickArgs f7ClickArgs;
	/**
	 * Starts false, so default handling is kept unless a handler calls setCancel(true).
	 */
	private boolean cancel=false;
	public String getFieldName() {
		return fieldName;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}
	
	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public FilterGridF7ClickEvent(Object source, String fieldName) {
		super(source);
		this.fieldName = fieldName;
	}

	/**
	 * Returns null until setF7ClickArgs has been called at least once.
	 */
	public F7ClickArgs getF7ClickArgs() {
		return f7ClickArgs;
	}
	
	/**
	 * Each call builds a new holder rather than updating the old one, so a reference obtained
	 * earlier from getF7ClickArgs keeps its old values.
	 */
	public void setF7ClickArgs(String entityId,String compareTypeId,int clientType,int rowIndex){
		this.f7ClickArgs=new F7ClickArgs();
		f7ClickArgs.setEntityId(entityId);
		f7ClickArgs.setCompareTypeId(compareTypeId);
		f7ClickArgs.setClientType(clientType);
		f7ClickArgs.setRowIndex(rowIndex);
	}

	public static class F7ClickArgs {
		private String entityId;
		private String compareTypeId;
		private int clientType;
		private int rowIndex;

		public String getEntityId() {
			return entityId;
		}

		public void setEntityId(String entityId) {
			this.entityId = entityId;
		}

		public String getCompareTypeId() {
			return compareTypeId;
		}

		public void setCompareTypeId(String compareTypeId) {
			this.compareTypeId = compareTypeId;
		}

		public int getClientType() {
			return clientType;
		}

		public void setClientType(int clientType) {
			this.clientType = clientType;
		}

		public int getRowIndex() {
			return rowIndex;
		}

		public void setRowIndex(int rowIndex) {
			this.rowIndex = rowIndex;
		}
	}

}
