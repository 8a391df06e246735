/*
 * Holds one attachment as a plain serializable bean whose fields stay null, and size zero, until
 * set. IAttachmentManagerService's packageAttachmentInfo returns lists of these, and such lists
 * are what its syncWriteFileBillMapping and afterDoOperation take.
 */
package kd.bos.mservice.attachment;

import java.io.Serializable;

/**
 * An attachment bound to a bill: its file name, where it is stored and can be downloaded, its
 * size, and the bill, entity and control it belongs to.
 */
public class AttachmentInfo implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String url;
	private String downloadUrl;
	/**
	 * Stored as a long; an unset size reads as zero, the same as an empty file.
	 */
	private long size;
	private String entityNum;
	private String billNo;
	private String pkId;
	private String controlKey;
	/**
	 * The kind of control the attachment came through; null until set.
	 */
	private FieldType fieldType;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getEntityNum() {
		return entityNum;
	}

	public void setEntityNum(String entityNum) {
		this.entityNum = entityNum;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	public String getControlKey() {
		return controlKey;
	}

	public void setControlKey(String controlKey) {
		this.controlKey = controlKey;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}
}
