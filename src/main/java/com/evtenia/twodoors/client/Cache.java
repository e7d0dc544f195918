/*
 * Keeps values in an access-ordered map and adds each entry's caller-supplied size to a running
 * total. After each put, it evicts from the least recently used end until both the byte budget and
 * the 32-entry cap hold, or only one entry remains.
 */
package com.evtenia.twodoors.client;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** Least-recently-used cache bounded by an estimated byte budget and at most 32 entries;
 *  the most recently added entry is always kept. */
final class Cache<K, V> {
	private record Entry<V>(V value, long bytes) {}
	/**
	 * Access order: get and put move a key to the end, so iteration starts at the least recently
	 * used entry.
	 */
	private final LinkedHashMap<K, Entry<V>> entries = new LinkedHashMap<>(16, .75F, true);
	private final long budget;
	private long bytes;

	Cache(long budgetBytes) {
		if (budgetBytes <= 0)
			throw new IllegalArgumentException("Nonpositive model memory budget");
		budget = budgetBytes;
	}
	V get(K key) { Entry<V> entry = entries.get(key); return entry == null ? null : entry.value; }
	void put(K key, V model, long estimatedBytes) {
		Objects.requireNonNull(model);
		if (estimatedBytes <= 0) throw new IllegalArgumentException("Nonpositive model memory estimate");
		Entry<V> previous = entries.put(key, new Entry<>(model, estimatedBytes));
		// Replacing a key first takes back the old entry's size, so the total counts that key
		// once.
		if (previous != null) bytes -= previous.bytes;
		bytes += estimatedBytes;
		Iterator<Map.Entry<K, Entry<V>>> oldest = entries.entrySet().iterator();
		// Example with budget 100: holding a 60-byte entry and putting 50 gives 110, so the 60 is
		// evicted and 50 remains; a lone entry larger than the budget stays because size never
		// drops below one.
		while (entries.size() > 1 && (bytes > budget || entries.size() > 32)) {
			bytes -= oldest.next().getValue().bytes;
			oldest.remove();
		}
	}
	long estimatedBytes() { return bytes; }
	void clear() { entries.clear(); bytes = 0; }
}
