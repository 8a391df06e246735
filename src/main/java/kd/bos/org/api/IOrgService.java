package kd.bos.org.api;

/**
 * The organization service.
 */
public interface IOrgService {

	/**
	 * The fields organizations are sorted by, as an order-by text (blank for none).
	 */
	String getOrgSortFields();
}
