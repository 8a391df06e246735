/*
 * Evaluates an expression in one pass by recursive descent, without building a tree. The
 * constructor tokenizes the whole text; getExpressionValue starts at parseOr, and each level calls
 * the next tighter one down to parsePrimary, which reads literals, parenthesised parts and field
 * values. The token cursor pos is the only state that changes. Values pass through normalize, and
 * compare, valuesEqual and isTrue then settle results across numbers, dates, text and booleans.
 */
package kd.bos.entity.formula;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Evaluates the expressions of run conditions and filter scripts over a data row.
 *
 * The language: numbers, 'strings' (or "strings"), true, false, null, field paths such as
 * qty or org.number, parentheses, + - * / %, comparisons = == != <> > >= < <=, "is [not] null",
 * "[not] in (a, b, ...)", "[not] like 'pattern'" (% any text, _ one character, ignoring case),
 * and not/and/or (also ! && ||). "and" binds tighter than "or". Base data values compare by
 * their primary key, dates compare with date strings such as '2024-01-31', and null equals an
 * empty string.
 */
public final class CalcExprParser {

	/**
	 * toDate tries these in order and toText formats with the first; longer patterns come first
	 * because SimpleDateFormat.parse ignores trailing text, so "yyyy-MM-dd" tried first would
	 * accept "2024-01-31 10:30" and drop the time.
	 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd" };

	private final String text;
	private final List<Token> tokens;
	private final RowDataModel rowDataModel;
	private final DynamicObject activeRow;
	private int pos;

	private enum Kind {
		NUMBER, STRING, IDENT, OP, EOF
	}

	private static final class Token {
		final Kind kind;
		final String text;

		Token(Kind kind, String text) {
			this.kind = kind;
			this.text = text;
		}

		boolean is(String op) {
			return (kind == Kind.OP && text.equals(op)) || (kind == Kind.IDENT && text.equalsIgnoreCase(op));
		}
	}

	private CalcExprParser(String text, RowDataModel rowDataModel, DynamicObject activeRow) {
		this.text = text;
		this.tokens = tokenize(text);
		this.rowDataModel = rowDataModel;
		this.activeRow = activeRow;
	}

	/**
	 * The value of the parameter's expression over its active row: a Boolean for conditions;
	 * null for a blank expression.
	 */
	public static Object getExpressionValue(ExpressionParameter parameter) {
		if (parameter == null || parameter.getExpression() == null || parameter.getExpression().trim().isEmpty()) {
			return null;
		}
		CalcExprParser parser = new CalcExprParser(parameter.getExpression(), parameter.getRowDataModel(),
				parameter.getActiveRow());
		Object value = parser.parseOr();
		// Parsing stops at the first token no rule accepts, so leftover input, such as the second
		// '=' in "a = b = c", is reported here rather than ignored.
		if (parser.peek().kind != Kind.EOF) {
			throw parser.error("unexpected '" + parser.peek().text + "'");
		}
		return value;
	}

	// ---- tokenizer ----

	private static List<Token> tokenize(String text) {
		List<Token> result = new ArrayList<>();
		int i = 0;
		int n = text.length();
		while (i < n) {
			char ch = text.charAt(i);
			if (Character.isWhitespace(ch)) {
				i++;
			} else if (Character.isDigit(ch) || (ch == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
				// Digits and dots are taken greedily, so "1.2.3" becomes one NUMBER token that
				// fails only later in new BigDecimal; a leading dot starts a number only before a
				// digit, as in ".5".
				int start = i;
				while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
					i++;
				}
				result.add(new Token(Kind.NUMBER, text.substring(start, i)));
			} else if (ch == '\'' || ch == '"') {
				StringBuilder sb = new StringBuilder();
				i++;
				while (true) {
					if (i >= n) {
						throw new IllegalArgumentException("Unclosed string in expression: " + text);
					}
					char c = text.charAt(i);
					if (c == ch) {
						// A doubled quote of the opening kind stands for one quote character, so
						// 'it''s' reads as it's.
						if (i + 1 < n && text.charAt(i + 1) == ch) {
							sb.append(ch);
							i += 2;
							continue;
						}
						i++;
						break;
					}
					sb.append(c);
					i++;
				}
				result.add(new Token(Kind.STRING, sb.toString()));
			} else if (Character.isLetter(ch) || ch == '_' || ch == '$') {
				int start = i;
				while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'
						|| text.charAt(i) == '$' || text.charAt(i) == '.')) {
					i++;
				}
				result.add(new Token(Kind.IDENT, text.substring(start, i)));
			} else {
				String two = i + 1 < n ? text.substring(i, i + 2) : "";
				if ("==".equals(two) || "!=".equals(two) || "<>".equals(two) || ">=".equals(two) || "<=".equals(two)
						|| "&&".equals(two) || "||".equals(two)) {
					result.add(new Token(Kind.OP, two));
					i += 2;
				} else if ("=<>+-*/%(),!".indexOf(ch) >= 0) {
					result.add(new Token(Kind.OP, String.valueOf(ch)));
					i++;
				} else {
					throw new IllegalArgumentException("Unexpected character '" + ch + "' in expression: " + text);
				}
			}
		}
		result.add(new Token(Kind.EOF, ""));
		return result;
	}

	private Token peek() {
		return tokens.get(pos);
	}

	private Token next() {
		return tokens.get(pos++);
	}

	private boolean accept(String op) {
		if (peek().is(op)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String op) {
		if (!accept(op)) {
			throw error("'" + op + "' expected");
		}
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException(message + " in expression: " + text);
	}

	// ---- grammar ----

	private Object parseOr() {
		// Both sides are always evaluated, with no short-circuit, and each "or" makes the result a
		// Boolean through isTrue; a lone operand passes through unchanged, so a number or text can
		// be the whole result.
		Object left = parseAnd();
		while (peek().is("or") || peek().is("||")) {
			next();
			Object right = parseAnd();
			left = isTrue(left) || isTrue(right);
		}
		return left;
	}

	private Object parseAnd() {
		Object left = parseNot();
		while (peek().is("and") || peek().is("&&")) {
			next();
			Object right = parseNot();
			left = isTrue(left) && isTrue(right);
		}
		return left;
	}

	private Object parseNot() {
		if (peek().is("not") || peek().is("!")) {
			next();
			// Covers a whole comparison, so "not qty > 5" means not (qty > 5); the recursion
			// allows repeated not.
			return !isTrue(parseNot());
		}
		return parseComparison();
	}

	private Object parseComparison() {
		// Takes at most one comparison operator, so comparisons do not chain; a value with no
		// operator after it is returned as it is.
		Object left = parseAdditive();
		Token t = peek();
		if (t.is("=") || t.is("==")) {
			next();
			return valuesEqual(left, parseAdditive());
		}
		if (t.is("!=") || t.is("<>")) {
			next();
			return !valuesEqual(left, parseAdditive());
		}
		if (t.is(">") || t.is(">=") || t.is("<") || t.is("<=")) {
			next();
			Object right = parseAdditive();
			Integer cmp = compare(left, right);
			// When the values cannot be compared every ordering test is false: null > 1 and null
			// <= 1 both give false.
			if (cmp == null) {
				return Boolean.FALSE;
			}
			switch (t.text) {
				case ">":
					return cmp > 0;
				case ">=":
					return cmp >= 0;
				case "<":
					return cmp < 0;
				default:
					return cmp <= 0;
			}
		}
		if (t.is("is")) {
			next();
			boolean negate = accept("not");
			expect("null");
			// isEmpty makes blank text and empty collections count as null, so "name is null" is
			// true for '  '.
			boolean isNull = isEmpty(left);
			return negate ? !isNull : isNull;
		}
		boolean negate = false;
		if (t.is("not") && (tokens.get(pos + 1).is("in") || tokens.get(pos + 1).is("like"))) {
			next();
			negate = true;
		}
		if (accept("in")) {
			expect("(");
			boolean found = false;
			if (!peek().is(")")) {
				// Every item is parsed and compared even after a match; "in ()" is accepted and
				// gives false.
				do {
					Object item = parseAdditive();
					if (valuesEqual(left, item)) {
						found = true;
					}
				} while (accept(","));
			}
			expect(")");
			return negate ? !found : found;
		}
		if (accept("like")) {
			Object pattern = parseAdditive();
			boolean matches = like(left, pattern);
			return negate ? !matches : matches;
		}
		if (negate) {
			throw error("'in' or 'like' expected");
		}
		return left;
	}

	private Object parseAdditive() {
		Object left = parseMultiplicative();
		while (peek().is("+") || peek().is("-")) {
			String op = next().text;
			Object right = parseMultiplicative();
			// A string on either side makes + concatenate: 1 + '2' gives "12" while 1 - '2' gives
			// -1. Null counts as empty text here, but in arithmetic a null or non-numeric operand
			// makes the result null.
			if ("+".equals(op) && (left instanceof String || right instanceof String)) {
				left = (left == null ? "" : toText(left)) + (right == null ? "" : toText(right));
			} else {
				BigDecimal a = toNumber(left);
				BigDecimal b = toNumber(right);
				left = a == null || b == null ? null : ("+".equals(op) ? a.add(b) : a.subtract(b));
			}
		}
		return left;
	}

	private Object parseMultiplicative() {
		Object left = parseUnary();
		while (peek().is("*") || peek().is("/") || peek().is("%")) {
			String op = next().text;
			BigDecimal a = toNumber(left);
			BigDecimal b = toNumber(parseUnary());
			if (a == null || b == null) {
				left = null;
			} else if ("*".equals(op)) {
				left = a.multiply(b);
			} else if (b.signum() == 0) {
				// Division or remainder by zero yields null instead of throwing.
				left = null;
			} else if ("/".equals(op)) {
				// DECIMAL128 rounds the quotient to 34 significant digits, so 1 / 3 does not throw
				// for a non-terminating decimal.
				left = a.divide(b, MathContext.DECIMAL128);
			} else {
				left = a.remainder(b);
			}
		}
		return left;
	}

	private Object parseUnary() {
		if (accept("-")) {
			BigDecimal value = toNumber(parseUnary());
			return value == null ? null : value.negate();
		}
		if (accept("+")) {
			return toNumber(parseUnary());
		}
		return parsePrimary();
	}

	private Object parsePrimary() {
		Token t = next();
		switch (t.kind) {
			case NUMBER:
				return new BigDecimal(t.text);
			case STRING:
				return t.text;
			case IDENT:
				if ("true".equalsIgnoreCase(t.text)) {
					return Boolean.TRUE;
				}
				if ("false".equalsIgnoreCase(t.text)) {
					return Boolean.FALSE;
				}
				if ("null".equalsIgnoreCase(t.text)) {
					return null;
				}
				// Any other word is a field path; a field that cannot be found reads as null
				// rather than failing.
				return fieldValue(t.text);
			case OP:
				if ("(".equals(t.text)) {
					Object value = parseOr();
					expect(")");
					return value;
				}
				throw error("unexpected '" + t.text + "'");
			default:
				throw error("unexpected end");
		}
	}

	private Object fieldValue(String path) {
		if (rowDataModel != null) {
			return rowDataModel.getValue(path, activeRow);
		}
		if (activeRow != null && activeRow.getDataEntityType() != null) {
			return new RowDataModel(null, null).getValue(path, activeRow);
		}
		return null;
	}

	// ---- values ----

	private static Object normalize(Object value) {
		if (value instanceof DynamicObject) {
			// Normalized again in case the key is itself an object; other Number types go through
			// toString, so a Long 5 equals the literal 5.
			return normalize(((DynamicObject) value).getPkValue());
		}
		if (value instanceof Number && !(value instanceof BigDecimal)) {
			return new BigDecimal(value.toString());
		}
		if (value instanceof Character) {
			return value.toString();
		}
		if (value instanceof java.util.Map) {
			// Localized texts compare by their text in the current language.
			return value.toString();
		}
		return value;
	}

	private static boolean isEmpty(Object value) {
		Object v = normalize(value);
		if (v == null) {
			return true;
		}
		if (v instanceof String) {
			return ((String) v).trim().isEmpty();
		}
		if (v instanceof Collection) {
			return ((Collection<?>) v).isEmpty();
		}
		return false;
	}

	private static boolean isTrue(Object value) {
		// False for false, zero, null, and text other than "true" (any case) or "1"; every other
		// value, a date or an empty collection included, is true.
		Object v = normalize(value);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof BigDecimal) {
			return ((BigDecimal) v).signum() != 0;
		}
		if (v instanceof String) {
			return "true".equalsIgnoreCase((String) v) || "1".equals(v);
		}
		return v != null;
	}

	private static String toText(Object value) {
		Object v = normalize(value);
		if (v instanceof BigDecimal) {
			// Trailing zeros are stripped so 1.50 and 1.5 both give "1.5", and the plain form
			// keeps 100 as "100" rather than "1E+2".
			return ((BigDecimal) v).stripTrailingZeros().toPlainString();
		}
		if (v instanceof Date) {
			return new SimpleDateFormat(DATE_PATTERNS[0]).format((Date) v);
		}
		return v == null ? null : v.toString();
	}

	private static BigDecimal toNumber(Object value) {
		Object v = normalize(value);
		if (v instanceof BigDecimal) {
			return (BigDecimal) v;
		}
		if (v instanceof Boolean) {
			return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		if (v instanceof String) {
			try {
				return new BigDecimal(((String) v).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	private static Date toDate(Object value) {
		Object v = normalize(value);
		if (v instanceof Date) {
			return (Date) v;
		}
		if (v instanceof String) {
			for (String pattern : DATE_PATTERNS) {
				SimpleDateFormat fmt = new SimpleDateFormat(pattern);
				// Strict parsing rejects impossible dates such as '2024-02-30' instead of rolling
				// them into March.
				fmt.setLenient(false);
				try {
					return fmt.parse(((String) v).trim());
				} catch (ParseException e) {
					// try the next pattern
				}
			}
		}
		return null;
	}

	private static boolean valuesEqual(Object left, Object right) {
		Object a = normalize(left);
		Object b = normalize(right);
		// An empty value matches only another empty one, so null = 0 is false.
		if (isEmpty(a) || isEmpty(b)) {
			return isEmpty(a) && isEmpty(b);
		}
		Integer cmp = compare(a, b);
		if (cmp != null) {
			return cmp == 0;
		}
		// Booleans reach here because compare refuses them: true = 'true' and false = 'no' both
		// hold through isTrue, while true = 1 was already settled numerically.
		if (a instanceof Boolean || b instanceof Boolean) {
			return isTrue(a) == isTrue(b);
		}
		return toText(a).equals(toText(b));
	}

	/** Compares two values of compatible kinds; null when they cannot be compared. */
	private static Integer compare(Object left, Object right) {
		Object a = normalize(left);
		Object b = normalize(right);
		if (a == null || b == null) {
			return null;
		}
		// A number on either side makes the comparison numeric, so '10' > 9 is true; text that is
		// no number gives null, making ordering tests false.
		if (a instanceof BigDecimal || b instanceof BigDecimal) {
			BigDecimal x = toNumber(a);
			BigDecimal y = toNumber(b);
			return x == null || y == null ? null : x.compareTo(y);
		}
		if (a instanceof Date || b instanceof Date) {
			Date x = toDate(a);
			Date y = toDate(b);
			return x == null || y == null ? null : x.compareTo(y);
		}
		if (a instanceof Boolean || b instanceof Boolean) {
			return null;
		}
		// Text compares case-sensitively by character code, so '10' < '9' when both sides are
		// text.
		return toText(a).compareTo(toText(b));
	}

	private static boolean like(Object value, Object pattern) {
		if (value == null || pattern == null) {
			return false;
		}
		String p = toText(pattern);
		StringBuilder regex = new StringBuilder();
		// Every character but % and _ is quoted, so regex symbols such as . or * match literally;
		// matches() needs the whole text to fit, so 'ab%' matches 'ABC' but not 'xABC'.
		for (char ch : p.toCharArray()) {
			if (ch == '%') {
				regex.append(".*");
			} else if (ch == '_') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(ch)));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
				.matcher(toText(value)).matches();
	}
}
