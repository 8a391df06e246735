package kd.bos.algo;

/**
 * The rows of a query, read once in order. Close it when done.
 */
public interface DataSet extends Iterable<Row>, AutoCloseable {

	/**
	 * The column names in order.
	 */
	String[] getFieldNames();

	@Override
	void close();
}
