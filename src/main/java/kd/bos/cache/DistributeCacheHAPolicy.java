package kd.bos.cache;

/**
 * How a distributed cache behaves when its server fails: whether reads fall back to the local
 * copy and whether writes are kept for replay. The in-process cache records the choice.
 */
public class DistributeCacheHAPolicy {

	private final boolean localFailover;
	private final boolean keepWrites;

	public DistributeCacheHAPolicy(boolean localFailover, boolean keepWrites) {
		this.localFailover = localFailover;
		this.keepWrites = keepWrites;
	}
}
