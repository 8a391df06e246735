package kd.bos.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.FmtBaseDataPropField;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.UnitProp;

/**
 * Computes the client formats of a page of rows: amounts and quantities take the precision of
 * their currency or unit field, date-times the time zone of their org field.
 * <ul>
 * <li>A controlling field of the bill header gives one format for the columns it controls:
 * {@link #getColfmt()} (controlling field key to format), as the grid sends a changed one.</li>
 * <li>A controlling field of the row gives one format per currency, unit or org met in the rows:
 * {@link #getCurrencyfmt()}, {@link #getUnitfmt()}, {@link #getTimeZoneFmt()} (number to
 * format); the client picks by the number in each row.</li>
 * <li>Formats that differ per row (unit precision following the row's material, fields shown
 * through a base data reference) are kept per absolute row index: {@link #getRowFmtInfo()}
 * holds the unit formats by column key, {@link #getRowAllFmtInfo()} all of them grouped as
 * "unitfmt" and "colfmt".</li>
 * </ul>
 */
public class NumberFormatProvider {

	private static final String UNITFMT = "unitfmt";

	private static final String COLFMT = "colfmt";

	private final Map<String, Object> colfmt = new HashMap<>();

	private final Map<String, Object> currencyfmt = new HashMap<>();

	private final Map<String, Object> unitfmt = new HashMap<>();

	private final Map<String, Object> timeZoneFmt = new HashMap<>();

	private final Map<Integer, Map<String, Object>> rowUnitFmt = new LinkedHashMap<>();

	private final Map<Integer, Map<String, Object>> rowColFmt = new LinkedHashMap<>();

	private final boolean materialPrecision;

	private final DynamicObject dataEntity;

	private final int rowStartIndex;

	public NumberFormatProvider(NumberFormatInitParam param) {
		this.materialPrecision = param.isMaterialPrecision();
		this.dataEntity = param.getDataEntity();
		this.rowStartIndex = param.getRowStartIndex();
		build(param.getFmtFields(), param.getDataEntitys());
	}

	/**
	 * Formats the rows of a list page; there is no bill header, so every controlling field is
	 * read from the row.
	 */
	public NumberFormatProvider(List<FmtField> fmtFields, DynamicObjectCollection rows) {
		this.materialPrecision = false;
		this.dataEntity = null;
		this.rowStartIndex = 0;
		build(fmtFields, rows);
	}

	public Map<String, Object> getColfmt() {
		return colfmt;
	}

	public Map<String, Object> getCurrencyfmt() {
		return currencyfmt;
	}

	public Map<String, Object> getUnitfmt() {
		return unitfmt;
	}

	public Map<String, Object> getTimeZoneFmt() {
		return timeZoneFmt;
	}

	/**
	 * Unit formats that follow the row's material, by absolute row index and column key.
	 */
	public Map<Integer, Map<String, Object>> getRowFmtInfo() {
		return rowUnitFmt;
	}

	/**
	 * All per-row formats by absolute row index: "unitfmt" and "colfmt", each by column key.
	 */
	public Map<Integer, Map<String, Map<String, Object>>> getRowAllFmtInfo() {
		Map<Integer, Map<String, Map<String, Object>>> all = new LinkedHashMap<>();
		for (Map.Entry<Integer, Map<String, Object>> row : rowUnitFmt.entrySet()) {
			all.computeIfAbsent(row.getKey(), k -> new HashMap<>(2)).put(UNITFMT, row.getValue());
		}
		for (Map.Entry<Integer, Map<String, Object>> row : rowColFmt.entrySet()) {
			all.computeIfAbsent(row.getKey(), k -> new HashMap<>(2)).put(COLFMT, row.getValue());
		}
		return all;
	}

	private void build(List<FmtField> fmtFields, DynamicObjectCollection rows) {
		if (fmtFields == null) {
			return;
		}
		for (FmtField field : fmtFields) {
			if (field == null || field.getProperty() == null) {
				continue;
			}
			if (field instanceof FmtBaseDataPropField) {
				buildRefDisplayField((FmtBaseDataPropField) field, rows);
			} else if (field.getProperty() instanceof DecimalProp || field.getProperty() instanceof DateTimeProp) {
				buildControlledField(field, rows);
			}
		}
	}

	/**
	 * A decimal or date-time field whose format comes from the field named by its related
	 * property, on the row or on the header.
	 */
	private void buildControlledField(FmtField field, DynamicObjectCollection rows) {
		String rel = field.getRelProp();
		if (rel == null || rel.trim().isEmpty()) {
			return;
		}
		boolean onRow = rows != null && !rows.isEmpty() && findProperty(rows.get(0), rel) != null;
		if (!onRow) {
			IDataEntityProperty headerProp = findProperty(dataEntity, rel);
			if (headerProp != null) {
				Object value = headerProp.getValue(dataEntity);
				Map<String, Object> fmt = formatOf(headerProp, value, dataEntity);
				if (fmt != null) {
					colfmt.put(rel, fmt);
				}
			}
			return;
		}
		for (int i = 0; i < rows.size(); i++) {
			DynamicObject row = rows.get(i);
			IDataEntityProperty relProp = findProperty(row, rel);
			if (relProp == null) {
				continue;
			}
			Object value = relProp.getValue(row);
			if (!(value instanceof DynamicObject)) {
				continue;
			}
			DynamicObject record = (DynamicObject) value;
			String number = number(record);
			if (relProp instanceof CurrencyProp) {
				currencyfmt.put(number, FmtInfoUtils.getCurrencyFmt(record));
			} else if (relProp instanceof UnitProp) {
				unitfmt.put(number, FmtInfoUtils.getUnitFmt(record));
				UnitProp unitProp = (UnitProp) relProp;
				if (materialPrecision && unitProp.getMaterielField() != null && !unitProp.getMaterielField().isEmpty()) {
					DynamicObject materiel = materielOf(unitProp.getMaterielField(), row);
					rowUnitFmt.computeIfAbsent(rowStartIndex + i, k -> new HashMap<>())
							.put(field.getKey(), FmtInfoUtils.getUnitFmt(unitProp, record, materiel));
				}
			} else if (relProp instanceof OrgProp) {
				timeZoneFmt.put(number, FmtInfoUtils.getTimeZone(record));
			}
		}
	}

	/**
	 * A base data field whose column shows a decimal property of the referenced record: the
	 * format comes from the controlling field of that record, per row.
	 */
	private void buildRefDisplayField(FmtBaseDataPropField field, DynamicObjectCollection rows) {
		if (!(field.getProperty() instanceof BasedataProp) || rows == null) {
			return;
		}
		BasedataProp prop = (BasedataProp) field.getProperty();
		for (int i = 0; i < rows.size(); i++) {
			DynamicObject row = rows.get(i);
			if (row == null || !(prop.getValue(row) instanceof DynamicObject)) {
				continue;
			}
			DynamicObject record = (DynamicObject) prop.getValue(row);
			IDataEntityProperty shown = findProperty(record, field.getRefDisplayProp());
			if (!(shown instanceof DecimalProp)) {
				continue;
			}
			String control = ((DecimalProp) shown).getControlPropName();
			IDataEntityProperty controlProp = control == null ? null : findProperty(record, control);
			if (controlProp == null) {
				continue;
			}
			Map<String, Object> fmt = formatOf(controlProp, controlProp.getValue(record), record);
			if (fmt != null) {
				rowColFmt.computeIfAbsent(rowStartIndex + i, k -> new HashMap<>()).put(field.getKey(), fmt);
			}
		}
	}

	private Map<String, Object> formatOf(IDataEntityProperty prop, Object value, DynamicObject owner) {
		if (!(value instanceof DynamicObject)) {
			return null;
		}
		DynamicObject record = (DynamicObject) value;
		if (prop instanceof CurrencyProp) {
			return FmtInfoUtils.getCurrencyFmt(record);
		}
		if (prop instanceof UnitProp) {
			UnitProp unitProp = (UnitProp) prop;
			DynamicObject materiel = null;
			if (materialPrecision && unitProp.getMaterielField() != null && !unitProp.getMaterielField().isEmpty()) {
				materiel = materielOf(unitProp.getMaterielField(), owner);
			}
			return FmtInfoUtils.getUnitFmt(unitProp, record, materiel);
		}
		if (prop instanceof OrgProp) {
			return FmtInfoUtils.getTimeZone(record);
		}
		return null;
	}

	/**
	 * The material of a unit: read from the row when the row has the material field, else from
	 * the header.
	 */
	private DynamicObject materielOf(String materielField, DynamicObject row) {
		IDataEntityProperty prop = findProperty(row, materielField);
		Object value = null;
		if (prop != null) {
			value = prop.getValue(row);
		} else {
			IDataEntityProperty headerProp = findProperty(dataEntity, materielField);
			value = headerProp == null ? null : headerProp.getValue(dataEntity);
		}
		return value instanceof DynamicObject ? (DynamicObject) value : null;
	}

	private static IDataEntityProperty findProperty(DynamicObject obj, String name) {
		if (obj == null || name == null) {
			return null;
		}
		IDataEntityType type = obj.getDataEntityType();
		if (type == null || type.getProperties() == null) {
			return null;
		}
		return type.getProperties().get(name);
	}

	private static String number(DynamicObject record) {
		IDataEntityType type = record.getDataEntityType();
		String key = "number";
		if (type instanceof BasedataEntityType && ((BasedataEntityType) type).getNumberProperty() != null) {
			key = ((BasedataEntityType) type).getNumberProperty();
		}
		IDataEntityProperty prop = findProperty(record, key);
		Object value = prop == null ? null : prop.getValue(record);
		return value == null ? String.valueOf(record.getPkValue()) : value.toString();
	}
}
