package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.format.FormatObject;

/**
 * Input of a {@link NumberFormatProvider}: the fields to format, the rows and the bill they
 * belong to, the user's format, the absolute index of the first row and whether unit precision
 * follows the material.
 */
public class NumberFormatInitParam {

	private final boolean materialPrecision;

	private DynamicObject dataEntity;

	private DynamicObjectCollection dataEntitys;

	private List<FmtField> fmtFields = new ArrayList<>();

	private FormatObject formatObject;

	private int rowStartIndex;

	public NumberFormatInitParam(boolean materialPrecision) {
		this.materialPrecision = materialPrecision;
	}

	public boolean isMaterialPrecision() {
		return materialPrecision;
	}

	/**
	 * The bill (header) the rows belong to, or null.
	 */
	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	public void setDataEntity(DynamicObject dataEntity) {
		this.dataEntity = dataEntity;
	}

	public DynamicObjectCollection getDataEntitys() {
		return dataEntitys;
	}

	public void setDataEntitys(DynamicObjectCollection dataEntitys) {
		this.dataEntitys = dataEntitys;
	}

	public List<FmtField> getFmtFields() {
		return fmtFields;
	}

	public void setFmtFields(List<FmtField> fmtFields) {
		this.fmtFields = fmtFields == null ? new ArrayList<>() : fmtFields;
	}

	public FormatObject getFormatObject() {
		return formatObject;
	}

	public void setFormatObject(FormatObject formatObject) {
		this.formatObject = formatObject;
	}

	/**
	 * Absolute index of the first row; row formats are keyed from it.
	 */
	public int getRowStartIndex() {
		return rowStartIndex;
	}

	public void setRowStartIndex(int rowStartIndex) {
		this.rowStartIndex = rowStartIndex;
	}
}
