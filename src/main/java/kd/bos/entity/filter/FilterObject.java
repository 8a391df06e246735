package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;

/**
 * The filter of a list or filter control: the fields that may be filtered on, the current filter
 * rows and, after {@link #buildFilter(boolean)}, the result.
 */
public class FilterObject {

	private MainEntityType entityType;
	private final Map<String, FilterField> allFilterFields = new LinkedHashMap<>();
	private List<SimpleFilterRow> filterRows = new ArrayList<>();
	private Map<String, List<CompareType>> fieldCompareTypeMap = new LinkedHashMap<>();
	private boolean checkInput = true;
	private FilterResult filterResult = new FilterResult();

	public FilterObject() {
	}

	public FilterObject(MainEntityType entityType) {
		this.entityType = entityType;
	}

	public MainEntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(MainEntityType entityType) {
		this.entityType = entityType;
	}

	/** The live map of filterable fields by key. */
	public Map<String, FilterField> getAllFilterFields() {
		return allFilterFields;
	}

	/** Adds or replaces a filterable field under its key. */
	public void addField(FilterField field) {
		if (field != null) {
			allFilterFields.put(field.getFieldName(), field);
		}
	}

	/** The live list of filter rows. */
	public List<SimpleFilterRow> getFilterRows() {
		return filterRows;
	}

	public void setFilterRows(List<SimpleFilterRow> filterRows) {
		this.filterRows = filterRows == null ? new ArrayList<>() : filterRows;
	}

	/** Extra compare types by field key, used to resolve compare type ids of the rows. */
	public Map<String, List<CompareType>> getFieldCompareTypeMap() {
		return fieldCompareTypeMap;
	}

	public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
		this.fieldCompareTypeMap = fieldCompareTypeMap == null ? new LinkedHashMap<>() : fieldCompareTypeMap;
	}

	/** Whether a row that needs a value but has none is an error (otherwise it is skipped). */
	public boolean isCheckInput() {
		return checkInput;
	}

	public void setCheckInput(boolean checkInput) {
		this.checkInput = checkInput;
	}

	/**
	 * Builds the description, script and QFilters of the current rows. With strict, rows on
	 * unknown fields or compare types throw; otherwise they are left out.
	 */
	public FilterResult buildFilter(boolean strict) {
		FilterRowCompiler compiler = new FilterRowCompiler(entityType, allFilterFields, fieldCompareTypeMap, null);
		filterResult = compiler.compile(filterRows, strict, checkInput);
		return filterResult;
	}

	/** The result of the last build. */
	public FilterResult getFilterResult() {
		return filterResult;
	}
}
