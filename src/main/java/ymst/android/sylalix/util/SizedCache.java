/*
 * Entries live in an access-ordered map, and size keeps the running total of sizeOf over them. put
 * and remove adjust that total under the object's lock, call entryRemoved outside the lock, and
 * put then trims back to maxSize by evicting entries from the least recently used end. Subclasses
 * set sizes through sizeOf and watch removals through entryRemoved.
 */
package ymst.android.sylalix.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used cache bounded by the total of sizeOf over its entries. Unlike support-v4's
 * LruCache, trimToSize is public, so a caller can empty it with trimToSize(-1).
 */
public class SizedCache<K, V> {
	/**
	 * The last argument, true, orders the map by access, so get moves an entry to the end and the
	 * iterator starts at the least recently used one.
	 */
	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(0, 0.75f, true);
	private final int maxSize;
	/**
	 * Total of sizeOf over the current entries, kept in step by put, remove and trimToSize.
	 */
	private int size;

	public SizedCache(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Synchronized even though it only reads, because an access-ordered get reorders the map.
	 */
	public final synchronized V get(K key) {
		return map.get(key);
	}

	public final V put(K key, V value) {
		V previous;
		synchronized (this) {
			// The new value's size is added before the replaced value's is subtracted. With sizeOf
			// returning 1, replacing a key leaves size unchanged: plus 1, then minus 1.
			size += sizeOf(key, value);
			previous = map.put(key, value);
			if (previous != null) {
				size -= sizeOf(key, previous);
			}
		}
		if (previous != null) {
			entryRemoved(false, key, previous, value);
		}
		// With maxSize 3 and the default sizeOf, a fourth distinct key raises size to 4, and one
		// eviction of the eldest brings it back to 3.
		trimToSize(maxSize);
		return previous;
	}

	public final V remove(K key) {
		V previous;
		synchronized (this) {
			previous = map.remove(key);
			if (previous != null) {
				size -= sizeOf(key, previous);
			}
		}
		if (previous != null) {
			entryRemoved(false, key, previous, null);
		}
		return previous;
	}

	/**
	 * Evicts the eldest entries until the total size is at most maxSize; -1 evicts all.
	 */
	public void trimToSize(int maxSize) {
		while (true) {
			K key;
			V value;
			synchronized (this) {
				if (size <= maxSize || map.isEmpty()) {
					break;
				}
				Map.Entry<K, V> eldest = map.entrySet().iterator().next();
				key = eldest.getKey();
				value = eldest.getValue();
				// The entry is removed inside the lock, but entryRemoved runs after the lock is
				// released, so subclass callbacks never run holding the cache's monitor.
				map.remove(key);
				size -= sizeOf(key, value);
			}
			entryRemoved(true, key, value, null);
		}
	}

	public final void evictAll() {
		trimToSize(-1);
	}

	protected int sizeOf(K key, V value) {
		return 1;
	}

	protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
	}
}
