package kd.bos.entity.operate.result;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.validate.ErrorLevel;

/**
 * An error, warning or fatal message raised by an operation or one of its validators.
 */
public class OperateErrorInfo implements IOperateInfo {

	private String errorCode;
	private String message;
	private ErrorLevel level = ErrorLevel.Error;
	private String pattern;
	private Object pkValue;
	private String title;

	public OperateErrorInfo() {
	}

	public OperateErrorInfo(String errorCode, String message, ErrorLevel level, Object pkValue) {
		this.errorCode = errorCode;
		this.message = message;
		this.level = level;
		this.pkValue = pkValue;
	}

	@SimplePropertyAttribute(name = "ErrorCode")
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	@SimplePropertyAttribute(name = "Message")
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** Severity; Error when not set. */
	@SimplePropertyAttribute(name = "Level")
	public ErrorLevel getLevel() {
		return level;
	}

	public void setLevel(ErrorLevel level) {
		this.level = level;
	}

	/**
	 * A String.format pattern with one %s for the field captions, kept by group-uniqueness checks
	 * so that the form can rebuild the message.
	 */
	@SimplePropertyAttribute(name = "Pattern")
	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/** Primary key of the data entity the message is about, if any. */
	public Object getPkValue() {
		return pkValue;
	}

	public void setPkValue(Object pkValue) {
		this.pkValue = pkValue;
	}

	@SimplePropertyAttribute(name = "Title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return level + ": " + message;
	}
}
