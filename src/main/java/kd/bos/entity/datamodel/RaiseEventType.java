package kd.bos.entity.datamodel;

/**
 * The moments at which the business rules of a form are raised on data rows.
 */
public enum RaiseEventType {

	/**
	 * The rows were created or loaded (and are about to be shown).
	 */
	Initialized,

	/**
	 * A value of the rows changed.
	 */
	ValueChanged
}
