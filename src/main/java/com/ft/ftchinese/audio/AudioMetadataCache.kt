/*
 * Process-wide cache of metadata snapshots by string key, capped at 512 entries and five minutes
 * of age. Age is counted from each snapshot's fetchedAt.
 */
package com.ft.ftchinese.audio

internal object AudioMetadataCache {
    private const val MAX_ENTRIES = 512
    private const val MAX_AGE_MS = 5 * 60 * 1_000L

    private val entries = LinkedHashMap<String, AudioMetadataSnapshot>()

    @Synchronized
    fun get(key: String): AudioMetadataSnapshot? {
        val entry = entries[key] ?: return null
        // Expiry is checked lazily on read, and expired entries are removed then. A snapshot
        // already four minutes old when stored lives only one more minute.
        if (System.currentTimeMillis() - entry.fetchedAt > MAX_AGE_MS) {
            entries.remove(key)
            return null
        }
        return entry
    }

    @Synchronized
    fun put(key: String, entry: AudioMetadataSnapshot) {
        // Removing the key before reinserting it moves the key to the end. The eviction loop then
        // treats a rewritten entry as newest.
        entries.remove(key)
        entries[key] = entry
        while (entries.size > MAX_ENTRIES) {
            entries.remove(entries.keys.first())
        }
    }

    @Synchronized
    fun remove(key: String) {
        entries.remove(key)
    }
}
