package kd.bos.filter;

/**
 * How the rows of a filter scheme are sent to the client: decoded from the stored Base64, parsed
 * from stored JSON, or left as stored.
 */
public enum SchemeCodeType {
	BASE64,
	JSON,
	NONE
}
