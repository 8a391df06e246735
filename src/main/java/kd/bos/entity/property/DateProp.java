package kd.bos.entity.property;

/**
 * A date field (no time of day, no time zone).
 */
public class DateProp extends DateTimeProp {

	@Override
	public String getFilterControlType() {
		return "date";
	}
}
