/*
 * Shared ErrorCode constants of the platform; KDException.buildMessage fills each %s pattern from
 * the exception's arguments with String.format.
 */
package kd.bos.exception;

/**
 * The error codes of the platform layer.
 */
public final class BosErrorCode {

	/**
	 * KDException(String) tags its exceptions with bOS. With no arguments, buildMessage returns a
	 * bare "%s" unchanged, so pass the text as the one argument. ErrorCode equality compares only
	 * the code, so keep every code distinct.
	 */
	public static final ErrorCode bOS = new ErrorCode("bos.error", "%s");
	public static final ErrorCode nullError = new ErrorCode("bos.nullError", "%s is null");
	public static final ErrorCode paramError = new ErrorCode("bos.paramError", "parameter error: %s");
	public static final ErrorCode variableNotFound = new ErrorCode("bos.variableNotFound", "variable not found: %s");
	public static final ErrorCode variableNotValid = new ErrorCode("bos.variableNotValid", "%s");
	public static final ErrorCode metaNotFound = new ErrorCode("bos.metaNotFound", "metadata not found: %s");
	public static final ErrorCode cannotLoadBeanClass = new ErrorCode("bos.cannotLoadBeanClass", "cannot load class: %s");
	public static final ErrorCode beanCreation = new ErrorCode("bos.beanCreation", "cannot create bean: %s");

	private BosErrorCode() {
	}
}
