package kd.bos.orm.query.fulltext;

import java.io.Closeable;
import java.util.Iterator;
import java.util.ServiceLoader;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

/**
 * Queries business data through the full-text search server. The implementation is found with
 * {@link ServiceLoader}; the queries take the same arguments as {@link kd.bos.orm.ORM}.
 */
public interface ESAdapter extends Closeable {

	/**
	 * A new adapter from the registered implementation.
	 */
	static ESAdapter create() {
		Iterator<ESAdapter> it = ServiceLoader.load(ESAdapter.class).iterator();
		if (!it.hasNext()) {
			throw new IllegalStateException("No full-text search adapter is registered");
		}
		return it.next();
	}

	DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy,
			int top);

	DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy,
			int top, WithEntityEntryDistinctable distinctable);

	DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds, int start, int limit);
}
