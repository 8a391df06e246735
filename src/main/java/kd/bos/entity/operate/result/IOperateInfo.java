package kd.bos.entity.operate.result;

/**
 * One message of an operation result.
 */
public interface IOperateInfo {

	/**
	 * The message text.
	 */
	String getMessage();
}
