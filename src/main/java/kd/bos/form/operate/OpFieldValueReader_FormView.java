package kd.bos.form.operate;

import kd.bos.form.IFormView;

/**
 * Reads operation values of a plain form page. A form keeps no stored record, so it has no
 * main organization (0) and no bill number (null); the entity number is the view's entity.
 */
class OpFieldValueReader_FormView implements OpFieldValueReader {
	protected IFormView view;
	protected String entityNumber;

	public OpFieldValueReader_FormView(IFormView view) {
		this.view = view;
		this.entityNumber = view.getEntityId();
	}

	@Override
	public String getEntityNumber() {
		return entityNumber;
	}

	@Override
	public long getMainOrg(Object pkValue) {
		return 0L;
	}

	@Override
	public String getBillNo(Object pkValue) {
		return null;
	}
}
