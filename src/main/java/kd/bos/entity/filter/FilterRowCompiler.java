/*
 * Turns filter rows into a readable description, an expression script and one combined QFilter.
 * compile runs compileRow on each row, which resolves the field and compare type, checks input and
 * fills a CompiledRow with that row's three forms. The text forms are then joined by each row's
 * logic, with brackets trimmed so they stay balanced. buildQFilter walks the same CompiledRow list
 * again as a token list and parses it through parseOr, parseAnd and parseAtom, which share the pos
 * and tokens fields, so one instance must not compile on two threads at once.
 */
package kd.bos.entity.filter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

/**
 * Turns filter rows into the three forms the callers use: a readable description, an
 * expression script (evaluated by the formula parser) and a QFilter. Rows are joined by their
 * logic with their brackets; "and" binds tighter than "or".
 */
final class FilterRowCompiler {

	/**
	 * Resource project passed to ResManager for the localized texts of this class.
	 */
	private static final String PROJECT = "bos-entity-core";
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/**
	 * parseDate tries these in order; the patterns with a time part come first because
	 * parse(String) may stop before the end of the text, so the date-only pattern would accept a
	 * value with a time and drop the time.
	 */
	private static final String[] DATE_PATTERNS = { DATE_TIME_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd" };

	private final MainEntityType mainType;
	private final Map<String, FilterField> knownFields;
	private final Map<String, List<CompareType>> fieldCompareTypeMap;
	/**
	 * Reference instant for the preset date ranges; it is fixed at construction, so every row of
	 * one compile gets the same ranges.
	 */
	private final Date now;

	/** One row, resolved. */
	private static final class CompiledRow {
		SimpleFilterRow row;
		FilterField field;
		CompareType compareType;
		CompareTypeEnum compareEnum;
		List<Object> values;
		String description;
		String script;
		QFilter qfilter;
		/**
		 * Brackets of the row after compile has trimmed them; buildQFilter reads them to make its
		 * tokens, so they are set before it runs.
		 */
		String left = "";
		String right = "";
	}

	FilterRowCompiler(MainEntityType mainType, Map<String, FilterField> knownFields,
			Map<String, List<CompareType>> fieldCompareTypeMap, Date now) {
		this.mainType = mainType;
		this.knownFields = knownFields;
		this.fieldCompareTypeMap = fieldCompareTypeMap;
		this.now = now == null ? new Date() : now;
	}

	/**
	 * Compiles the rows. Rows on unknown fields or with unknown compare types throw when strict
	 * and are skipped otherwise; rows that need input but have none throw when checkInput and
	 * are skipped otherwise.
	 */
	FilterResult compile(List<SimpleFilterRow> rows, boolean strict, boolean checkInput) {
		// A skipped row drops out entirely, its logic and brackets included.
		List<CompiledRow> compiled = new ArrayList<>();
		for (SimpleFilterRow row : rows) {
			CompiledRow c = compileRow(row, strict, checkInput);
			if (c != null) {
				compiled.add(c);
			}
		}
		StringBuilder description = new StringBuilder();
		StringBuilder script = new StringBuilder();
		String andText = " " + ResManager.loadKDString("并且", "FilterRowCompiler_0", PROJECT) + " ";
		String orText = " " + ResManager.loadKDString("或者", "FilterRowCompiler_1", PROJECT) + " ";
		// Count of brackets opened and not yet closed.
		int depth = 0;
		for (int i = 0; i < compiled.size(); i++) {
			CompiledRow c = compiled.get(i);
			// A row's logic joins it to the row before, so the logic of the first kept row is
			// never used.
			boolean or = LogicOperate.fromRowValue(c.row.getLogic()) == LogicOperate.OR;
			if (i > 0) {
				description.append(or ? orText : andText);
				script.append(or ? " or " : " and ");
			}
			// Only the bracket character itself is kept, e.g. "( (x" becomes "((".
			String left = brackets(c.row.getLeftBracket(), '(');
			String right = brackets(c.row.getRightBracket(), ')');
			// Closing brackets never outnumber the opened ones.
			int open = depth + left.length();
			// Example: depth 1, left "" and right ")))" give open 1, so right is cut to ")" and
			// depth becomes 0.
			if (right.length() > open) {
				right = right.substring(0, open);
			}
			depth = open - right.length();
			c.left = left;
			c.right = right;
			description.append(left).append(c.description).append(right);
			script.append(left).append(c.script).append(right);
		}
		// Brackets still open after the last row are closed here, so both texts end balanced.
		for (int i = 0; i < depth; i++) {
			description.append(')');
			script.append(')');
		}
		FilterResult result = new FilterResult();
		result.setFilterGroup(new String[] { description.toString(), script.toString() });
		// The QFilter follows the same trimmed brackets as the script, so both group the rows
		// alike.
		QFilter qfilter = buildQFilter(compiled);
		if (qfilter != null) {
			result.getQFilters().add(qfilter);
		}
		return result;
	}

	private static String brackets(String text, char bracket) {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			for (char ch : text.toCharArray()) {
				if (ch == bracket) {
					sb.append(ch);
				}
			}
		}
		return sb.toString();
	}

	private FilterField findField(String fieldName) {
		// Fields the caller already knows come first; otherwise the key is resolved on the main
		// entity, which gives null when it leads to no property.
		FilterField field = knownFields == null ? null : knownFields.get(fieldName);
		if (field == null) {
			field = FilterField.create(mainType, fieldName);
		}
		return field;
	}

	private CompareType findCompareType(FilterField field, String id) {
		// Lookup order: the field's offered and custom operators, then the extra operators listed
		// under the field key, then the built-in enum; the first match wins.
		CompareType type = field.getCompareType(id);
		if (type == null && fieldCompareTypeMap != null) {
			List<CompareType> types = fieldCompareTypeMap.get(field.getFieldName());
			if (types != null) {
				for (CompareType t : types) {
					if (id.equals(t.getId())) {
						type = t;
						break;
					}
				}
			}
		}
		if (type == null) {
			CompareTypeEnum item = CompareTypeEnum.createCompareTypeEnum(id);
			if (item != null) {
				type = item.toCompareType();
			}
		}
		return type;
	}

	private CompiledRow compileRow(SimpleFilterRow row, boolean strict, boolean checkInput) {
		// A row with no field name counts as an unknown field.
		FilterField field = row.getFieldName() == null ? null : findField(row.getFieldName());
		if (field == null) {
			if (strict) {
				throw new KDBizException(String.format(ResManager.loadKDString("过滤字段“%s”不存在。", "FilterRowCompiler_2", PROJECT),
						row.getFieldName()));
			}
			return null;
		}
		CompareType compareType = row.getCompareType() == null ? null : findCompareType(field, row.getCompareType());
		if (compareType == null) {
			if (strict) {
				throw new KDBizException(String.format(ResManager.loadKDString("比较符“%s”不存在。", "FilterRowCompiler_3", PROJECT),
						row.getCompareType()));
			}
			return null;
		}
		CompiledRow c = new CompiledRow();
		c.row = row;
		c.field = field;
		c.compareType = compareType;
		// Null when the id is not a built-in operator; script and qfilter then work from the
		// compare type's value alone.
		c.compareEnum = CompareTypeEnum.createCompareTypeEnum(compareType.getId());
		c.values = row.getPlainValues();
		// An operator that needs input but has no values gives an error or a skipped row, so later
		// steps can rely on at least one value for such operators.
		if (compareType.isNeedInput() && c.values.isEmpty()) {
			if (checkInput) {
				throw new KDBizException(String.format(ResManager.loadKDString("请输入“%s”的过滤值。", "FilterRowCompiler_4", PROJECT),
						field.getCaption()));
			}
			return null;
		}
		c.description = describe(c);
		c.script = script(c);
		c.qfilter = qfilter(c);
		return c;
	}

	private String describe(CompiledRow c) {
		// Caption, operator name and, for operators with input, the values joined by commas; a
		// value naming another field is shown by that field's caption.
		StringBuilder sb = new StringBuilder(c.field.getCaption()).append(' ').append(c.compareType.getName());
		if (c.compareType.isNeedInput()) {
			List<String> texts = new ArrayList<>();
			for (Object v : c.values) {
				if (c.compareType.getInputCtlType() == CompareType.INPUT_FIELD) {
					FilterField other = findField(v.toString());
					texts.add(other == null ? v.toString() : other.getCaption());
				} else {
					texts.add(v instanceof Date ? new SimpleDateFormat(DATE_TIME_PATTERN).format((Date) v) : v.toString());
				}
			}
			sb.append(' ').append(String.join(",", texts));
		}
		return sb.toString();
	}

	private String script(CompiledRow c) {
		String field = c.field.getFieldName();
		// Operator text from the compare type, trimmed and lower-cased, "=" when it has none.
		String op = c.compareType.getValue() == null ? "=" : c.compareType.getValue().trim().toLowerCase();
		if (c.compareEnum != null) {
			switch (c.compareEnum) {
				case LIKE:
					// Only the first value is used; quote doubles single quotes, so a'b gives
					// 'a''b'.
					return field + " like " + quote("%" + first(c) + "%");
				case NOTLIKE:
					return field + " not like " + quote("%" + first(c) + "%");
				case STARTWITH:
					return field + " like " + quote(first(c) + "%");
				case ENDWITH:
					return field + " like " + quote("%" + first(c));
				case TODAY:
				case THISWEEK:
				case THISMONTH:
					Date[] range = dateRange(c.compareEnum);
					SimpleDateFormat fmt = new SimpleDateFormat(DATE_TIME_PATTERN);
					// A preset becomes a half-open range, e.g. TODAY gives field >= midnight today
					// and field < midnight tomorrow.
					return "(" + field + " >= " + quote(fmt.format(range[0])) + " and " + field + " < " + quote(fmt.format(range[1])) + ")";
				default:
					break;
			}
		}
		if (c.compareType.getInputCtlType() == CompareType.INPUT_FIELD) {
			FilterField other = findField(first(c));
			// The value is the key of another field; when it resolves, the two fields are
			// compared, otherwise the value is compared as quoted text.
			return field + " " + op + " " + (other == null ? quote(first(c)) : other.getFieldName());
		}
		if ("is null".equals(op) || "is not null".equals(op)) {
			return field + " " + op;
		}
		if ("in".equals(op) || "not in".equals(op)) {
			List<String> literals = new ArrayList<>();
			for (Object v : c.values) {
				literals.add(literal(c.field, v));
			}
			return field + " " + op + " (" + String.join(",", literals) + ")";
		}
		// Any other operator uses only the first value; with none the literal is null.
		return field + " " + op + " " + literal(c.field, c.values.isEmpty() ? null : c.values.get(0));
	}

	private static String first(CompiledRow c) {
		return c.values.isEmpty() ? "" : String.valueOf(c.values.get(0));
	}

	private static String quote(String text) {
		return "'" + text.replace("'", "''") + "'";
	}

	private static String literal(FilterField field, Object value) {
		if (value == null) {
			return "null";
		}
		// Numbers and booleans go in unquoted, dates formatted and quoted; text stays unquoted
		// only when it fits the field, e.g. " 12 " on a number field gives 12.
		if (value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		if (value instanceof Date) {
			return quote(new SimpleDateFormat(DATE_TIME_PATTERN).format((Date) value));
		}
		String text = value.toString();
		FilterField.ValueKind kind = field.getValueKind();
		if ((kind == FilterField.ValueKind.NUMBER || kind == FilterField.ValueKind.BASEDATA) && isNumber(text)) {
			return text.trim();
		}
		if (kind == FilterField.ValueKind.BOOLEAN && ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text))) {
			return text.toLowerCase();
		}
		return quote(text);
	}

	private static boolean isNumber(String text) {
		try {
			new BigDecimal(text.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The start (inclusive) and end (exclusive) of a preset date range around now. */
	private Date[] dateRange(CompareTypeEnum type) {
		// Every range starts at midnight of now in the default time zone.
		Calendar start = Calendar.getInstance();
		start.setTime(now);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		Calendar end = (Calendar) start.clone();
		if (type == CompareTypeEnum.THISWEEK) {
			int dayOfWeek = start.get(Calendar.DAY_OF_WEEK);
			// Calendar numbers Sunday 1 to Saturday 7, so Monday gives 0, Saturday 5 and Sunday
			// (1+5)%7 = 6: the week runs from Monday to the next Monday.
			int sinceMonday = (dayOfWeek + 5) % 7;
			start.add(Calendar.DAY_OF_MONTH, -sinceMonday);
			end = (Calendar) start.clone();
			end.add(Calendar.DAY_OF_MONTH, 7);
		} else if (type == CompareTypeEnum.THISMONTH) {
			start.set(Calendar.DAY_OF_MONTH, 1);
			end = (Calendar) start.clone();
			end.add(Calendar.MONTH, 1);
		} else {
			// TODAY, and any other type, spans one day.
			end.add(Calendar.DAY_OF_MONTH, 1);
		}
		return new Date[] { start.getTime(), end.getTime() };
	}

	/** The value converted to the field's type for a QFilter. */
	private static Object typed(FilterField field, Object value) {
		// Only strings are converted; other values pass through unchanged.
		if (value == null || !(value instanceof String)) {
			return value;
		}
		String text = ((String) value).trim();
		switch (field.getValueKind()) {
			case NUMBER:
				return isNumber(text) ? new BigDecimal(text) : value;
			case BASEDATA:
				// At most 18 digits always fits a long, so Long.valueOf cannot overflow here;
				// longer ids stay text.
				if (text.matches("-?\\d{1,18}")) {
					return Long.valueOf(text);
				}
				return value;
			case DATE:
				Date date = parseDate(text);
				return date == null ? value : date;
			case BOOLEAN:
				// Only "1" and "true" give true; "0", "false" and any other text give false.
				return "1".equals(text) || "true".equalsIgnoreCase(text);
			default:
				return value;
		}
	}

	/** Parses the date formats used in filter values; null when none fits. */
	static Date parseDate(String text) {
		for (String pattern : DATE_PATTERNS) {
			SimpleDateFormat fmt = new SimpleDateFormat(pattern);
			// Non-lenient parsing rejects out-of-range parts such as month 13 instead of rolling
			// them over.
			fmt.setLenient(false);
			try {
				return fmt.parse(text);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return null;
	}

	private QFilter qfilter(CompiledRow c) {
		FilterField field = c.field;
		String name = field.getFieldName();
		// Base data is compared on its id property.
		if (field.getValueKind() == FilterField.ValueKind.BASEDATA) {
			name = name + ".id";
		}
		// A null QFilter means no restriction to the parser below.
		if (c.compareType.getInputCtlType() == CompareType.INPUT_FIELD) {
			// Field-to-field conditions are only evaluated through the script.
			return null;
		}
		if (c.compareEnum != null) {
			switch (c.compareEnum) {
				case LIKE:
					return new QFilter(name, "like", "%" + first(c) + "%");
				case NOTLIKE:
					return new QFilter(name, "not like", "%" + first(c) + "%");
				case STARTWITH:
					return new QFilter(name, "like", first(c) + "%");
				case ENDWITH:
					return new QFilter(name, "like", "%" + first(c));
				case TODAY:
				case THISWEEK:
				case THISMONTH:
					Date[] range = dateRange(c.compareEnum);
					return new QFilter(name, ">=", range[0]).and(new QFilter(name, "<", range[1]));
				default:
					break;
			}
		}
		String op = c.compareType.getValue() == null ? "=" : c.compareType.getValue().trim().toLowerCase();
		if ("is null".equals(op) || "is not null".equals(op)) {
			// These operators take no value.
			return new QFilter(name, op, null);
		}
		if ("in".equals(op) || "not in".equals(op)) {
			List<Object> values = new ArrayList<>(c.values.size());
			for (Object v : c.values) {
				values.add(typed(field, v));
			}
			return new QFilter(name, op, values);
		}
		if ("<>".equals(op)) {
			// The QFilter gets "!=" while the script keeps "<>".
			op = "!=";
		}
		return new QFilter(name, op, typed(field, c.values.isEmpty() ? null : c.values.get(0)));
	}

	// ---- joining rows into one QFilter, with brackets and precedence ----

	private int pos;
	/**
	 * Parser state: tokens are LogicOperate values, "(" and ")" strings and CompiledRow objects;
	 * buildQFilter resets both on each call.
	 */
	private List<Object> tokens;

	private QFilter buildQFilter(List<CompiledRow> compiled) {
		if (compiled.isEmpty()) {
			return null;
		}
		tokens = new ArrayList<>();
		for (int i = 0; i < compiled.size(); i++) {
			CompiledRow c = compiled.get(i);
			if (i > 0) {
				tokens.add(LogicOperate.fromRowValue(c.row.getLogic()));
			}
			for (int k = 0; k < c.left.length(); k++) {
				tokens.add("(");
			}
			tokens.add(c);
			for (int k = 0; k < c.right.length(); k++) {
				tokens.add(")");
			}
		}
		pos = 0;
		// or has the lowest precedence, so parsing starts there.
		return parseOr();
	}

	/** A null QFilter stands for "no restriction". */
	private QFilter parseOr() {
		// Once any branch is unrestricted the whole or is unrestricted, since anything or
		// everything is everything; e.g. A or (a field-to-field row) gives null.
		QFilter left = parseAnd();
		boolean unrestricted = left == null;
		while (pos < tokens.size() && tokens.get(pos) == LogicOperate.OR) {
			pos++;
			QFilter right = parseAnd();
			if (right == null) {
				unrestricted = true;
			}
			if (!unrestricted) {
				left = left.or(right);
			}
		}
		return unrestricted ? null : left;
	}

	private QFilter parseAnd() {
		QFilter left = parseAtom();
		while (pos < tokens.size() && tokens.get(pos) == LogicOperate.AND) {
			pos++;
			QFilter right = parseAtom();
			// A null operand is dropped, since everything and B is B; e.g. null and B gives B.
			if (left == null) {
				left = right;
			} else if (right != null) {
				left = left.and(right);
			}
		}
		return left;
	}

	private QFilter parseAtom() {
		if (pos >= tokens.size()) {
			return null;
		}
		Object token = tokens.get(pos++);
		// A "(" starts a nested or; its ")" is consumed when present, and a missing one at the end
		// is tolerated.
		if ("(".equals(token)) {
			QFilter inner = parseOr();
			if (pos < tokens.size() && ")".equals(tokens.get(pos))) {
				pos++;
			}
			return inner;
		}
		if (token instanceof CompiledRow) {
			return ((CompiledRow) token).qfilter;
		}
		// Any other token gives null, that is, no restriction.
		return null;
	}
}
