package kd.bos.entity.validate;

/**
 * Severity of an operation or validation message. Warnings may be confirmed by the user and the
 * operation can go on; errors and fatal errors stop it.
 */
public enum ErrorLevel {
	/** The user may confirm and continue. */
	Warning,
	/** The data entity fails; other data entities of the same operation may still pass. */
	Error,
	/** The whole operation stops. */
	FatalError
}
