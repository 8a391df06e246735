package kd.bos.entity.property;

import java.util.Calendar;
import java.util.Date;

/**
 * A time of day field, stored as seconds since midnight.
 */
public class TimeProp extends FieldProp {

	public TimeProp() {
		setPropertyType(Integer.class);
	}

	/**
	 * Converts a posted time value to seconds since midnight: numbers pass through, "HH:mm" and
	 * "HH:mm:ss" texts and dates are converted, blank texts and null give null.
	 *
	 * @param value the value
	 * @param propName the field key, named in the error for a value that is no time
	 */
	public static Object timeToSecond(Object value, String propName) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof Date) {
			Calendar cal = Calendar.getInstance();
			cal.setTime((Date) value);
			return cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
		}
		String text = value.toString().trim();
		if (text.isEmpty()) {
			return null;
		}
		String[] parts = text.split(":");
		try {
			if (parts.length == 1) {
				return Integer.parseInt(parts[0]);
			}
			if (parts.length > 3) {
				throw new NumberFormatException(text);
			}
			int hours = Integer.parseInt(parts[0].trim());
			int minutes = Integer.parseInt(parts[1].trim());
			int seconds = parts.length == 3 ? Integer.parseInt(parts[2].trim()) : 0;
			if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59 || seconds < 0 || seconds > 59) {
				throw new NumberFormatException(text);
			}
			return hours * 3600 + minutes * 60 + seconds;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("not a time value for field " + propName + ": " + text, e);
		}
	}

	@Override
	public String getFilterControlType() {
		return "time";
	}
}
