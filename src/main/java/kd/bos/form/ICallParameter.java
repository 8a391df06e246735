package kd.bos.form;

/**
 * A queued call of a client control method: the control key, the method name and the
 * arguments.
 */
public interface ICallParameter {

	String getkey();

	String getmethodname();

	Object[] getargs();
}
