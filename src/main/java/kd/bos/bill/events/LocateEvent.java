package kd.bos.bill.events;

import java.util.EventObject;
import java.util.Map;

/**
 * Sent to mobile plugins when the device reports its location.
 */
public class LocateEvent extends EventObject {
	private static final long serialVersionUID = -2519430546187451837L;

	private final Map<String, Object> location;

	/**
	 * @param source the view or control that asked for the location
	 * @param location what the device reported (for example latitude, longitude, address)
	 */
	public LocateEvent(Object source, Map<String, Object> location) {
		super(source);
		this.location = location;
	}

	public Map<String, Object> getLocation() {
		return location;
	}
}
