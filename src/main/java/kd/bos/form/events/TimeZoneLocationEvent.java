package kd.bos.form.events;

import java.util.EventObject;

/**
 * Sent to mobile plugins when the device reports its time zone (an id such as
 * "Asia/Shanghai").
 */
public class TimeZoneLocationEvent extends EventObject {
	private static final long serialVersionUID = 6044591926400734016L;

	private final String timeZone;

	public TimeZoneLocationEvent(Object source, String timeZone) {
		super(source);
		this.timeZone = timeZone;
	}

	public String getTimeZone() {
		return timeZone;
	}
}
