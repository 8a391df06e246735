package kd.bos.form.field;

/**
 * The editor of a date field (a date-time without time of day; no org time zone applies).
 */
public class DateEdit extends DateTimeEdit {
}
