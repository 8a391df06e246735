package kd.bos.entity.format;

/**
 * A user's time format, as a java.text.SimpleDateFormat pattern such as "HH:mm:ss", and the
 * time zone times are shown in.
 */
public class TimeFormatObject {

	/** Pattern used when none is configured. */
	public static final String DEFAULT_PATTERN = "HH:mm:ss";

	private String timeFormat = DEFAULT_PATTERN;
	private String timeZone;

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat == null || timeFormat.trim().isEmpty() ? DEFAULT_PATTERN : timeFormat;
	}

	/** Time zone id such as "Asia/Shanghai"; blank for the server's zone. */
	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
}
