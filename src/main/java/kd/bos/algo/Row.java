package kd.bos.algo;

/**
 * One row of a {@link DataSet}: values by column index or column name (names ignore case).
 */
public interface Row {

	Object get(int index);

	Object get(String field);

	/**
	 * The value's text, or null.
	 */
	String getString(int index);

	String getString(String field);
}
