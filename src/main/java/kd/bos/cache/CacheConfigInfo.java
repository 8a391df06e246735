package kd.bos.cache;

/**
 * Settings of a local memory cache: how long entries live (in seconds, 0 for ever), whether
 * that time counts from the write (time to live) or from the last read (time to idle), and how
 * many entries it keeps at most (0 for no bound).
 */
public class CacheConfigInfo {

	private int timeout;
	private int maxItemSize;
	private int maxMemSize;
	private boolean timeToLive;

	public int getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout seconds an entry lives; 0 or less means it never expires
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getMaxItemSize() {
		return maxItemSize;
	}

	public void setMaxItemSize(int maxItemSize) {
		this.maxItemSize = maxItemSize;
	}

	public int getMaxMemSize() {
		return maxMemSize;
	}

	/**
	 * @param maxMemSize megabytes a disk store may take; kept as a setting only
	 */
	public void setMaxMemSize(int maxMemSize) {
		this.maxMemSize = maxMemSize;
	}

	public boolean isTimeToLive() {
		return timeToLive;
	}

	public void setTimeToLive(boolean timeToLive) {
		this.timeToLive = timeToLive;
	}
}
