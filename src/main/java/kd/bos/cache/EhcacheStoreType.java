package kd.bos.cache;

/**
 * Where a local cache keeps its entries.
 */
public enum EhcacheStoreType {
	/** In memory only. */
	Memory,
	/** Backed by a disk store that survives memory eviction. */
	Disk
}
