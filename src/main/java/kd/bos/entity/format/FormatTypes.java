package kd.bos.entity.format;

/**
 * The kinds of value formats a user can configure.
 */
public enum FormatTypes {
	Number,
	Currency,
	Date,
	Time
}
