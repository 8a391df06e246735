// Stand-in for the full-text search server (Elasticsearch) behind ESAdapter: it searches the
// in-process business data store through the ORM, so the index always mirrors the stored data.
package kd.bos.orm.query.fulltext;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

/**
 * Full-text search over the in-process business data store.
 */
public class StoreESAdapter implements ESAdapter {

	private final ORM orm = ORM.create();

	@Override
	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBy, int top) {
		return orm.queryDataSet(algoKey, entityName, selectFields, filters, orderBy, top);
	}

	@Override
	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBy, int top, WithEntityEntryDistinctable distinctable) {
		return orm.queryDataSet(algoKey, entityName, selectFields, filters, orderBy, top, distinctable);
	}

	@Override
	public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds, int start, int limit) {
		return orm.toPlainDynamicObjectCollection(ds, start, limit);
	}

	@Override
	public void close() {
	}
}
