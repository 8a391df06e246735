package kd.bos.entity.operate;

import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;

/**
 * An operation of a form, built from its metadata and run by the view.
 */
public interface IOperate {

	/**
	 * Reads the operation's metadata: type, key, localized name and parameters.
	 */
	void initialize(Map<String, Object> opMeta);

	/**
	 * Runs the operation.
	 */
	OperationResult execute();
}
