package kd.bos.mservice.attachment;

import java.io.Serializable;

/**
 * Where uploaded attachments belong: the client (web or mobile), the control, the bill number,
 * the entity (and its parent page's entity), the kind of control and the bill's primary key.
 */
public class AttachmentModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean web;
	private final String controlKey;
	private final String billNo;
	private final String entityNum;
	private final String parentEntityNum;
	private final FieldType fieldType;
	private final String pkId;

	public AttachmentModel(boolean web, String controlKey, String billNo, String entityNum, String parentEntityNum,
			FieldType fieldType, String pkId) {
		this.web = web;
		this.controlKey = controlKey;
		this.billNo = billNo;
		this.entityNum = entityNum;
		this.parentEntityNum = parentEntityNum;
		this.fieldType = fieldType;
		this.pkId = pkId;
	}

	public AttachmentModel(boolean web, String controlKey, String billNo, String entityNum, FieldType fieldType,
			String pkId) {
		this(web, controlKey, billNo, entityNum, "", fieldType, pkId);
	}

	public boolean isWeb() {
		return web;
	}

	public String getControlKey() {
		return controlKey;
	}

	public String getBillNo() {
		return billNo;
	}

	public String getEntityNum() {
		return entityNum;
	}

	public String getParentEntityNum() {
		return parentEntityNum;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public String getPkId() {
		return pkId;
	}
}
