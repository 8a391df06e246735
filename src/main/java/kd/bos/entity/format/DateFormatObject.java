package kd.bos.entity.format;

/**
 * A user's date format, as a java.text.SimpleDateFormat pattern such as "yyyy-MM-dd".
 */
public class DateFormatObject {

	/** Pattern used when none is configured. */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd";

	private String dateFormat = DEFAULT_PATTERN;

	public DateFormatObject() {
	}

	public DateFormatObject(String dateFormat) {
		setDateFormat(dateFormat);
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat == null || dateFormat.trim().isEmpty() ? DEFAULT_PATTERN : dateFormat;
	}
}
