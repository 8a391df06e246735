/*
 * Serves rows held in memory as a DataSet: each iterator wraps the stored row arrays in ArrayRow
 * views, and column names resolve through indexOf ignoring case. Closing empties the row list, and
 * iterator() refuses to run afterwards.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link DataSet} over rows held in memory.
 */
public class MemoryDataSet implements DataSet {

	private final String[] fieldNames;

	private final List<Object[]> rows;

	private boolean closed;

	public MemoryDataSet(String[] fieldNames, List<Object[]> rows) {
		this.fieldNames = fieldNames.clone();
		// The list is copied but its arrays are not, so later changes to a caller's row array
		// still show through.
		this.rows = new ArrayList<>(rows);
	}

	@Override
	public String[] getFieldNames() {
		return fieldNames.clone();
	}

	@Override
	public Iterator<Row> iterator() {
		if (closed) {
			throw new IllegalStateException("The data set is closed");
		}
		final Iterator<Object[]> it = rows.iterator();
		return new Iterator<Row>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public Row next() {
				return new ArrayRow(it.next());
			}
		};
	}

	@Override
	public void close() {
		closed = true;
		rows.clear();
	}

	private int indexOf(String field) {
		for (int i = 0; i < fieldNames.length; i++) {
			// With names equal but for case, the first column wins.
			if (fieldNames[i].equalsIgnoreCase(field)) {
				return i;
			}
		}
		// An unknown name throws rather than giving null.
		throw new IllegalArgumentException("No column " + field);
	}

	private final class ArrayRow implements Row {

		private final Object[] values;

		ArrayRow(Object[] values) {
			this.values = values;
		}

		@Override
		public Object get(int index) {
			return values[index];
		}

		@Override
		public Object get(String field) {
			return values[indexOf(field)];
		}

		@Override
		public String getString(int index) {
			Object value = values[index];
			return value == null ? null : value.toString();
		}

		@Override
		public String getString(String field) {
			return getString(indexOf(field));
		}
	}
}
