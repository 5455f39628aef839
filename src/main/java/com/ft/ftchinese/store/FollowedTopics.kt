/*
 * Persists the followed topics, and a queue of follow changes waiting to be sent, as two JSON
 * lists in the "followed_topics" preferences. save replaces any entry with the same type and tag,
 * so a topic is listed at most once. Pending changes are appended and removed whole, and reads
 * return only those of one account. The writers are synchronized and read the list again just
 * before writing, so two updates in one process don't overwrite each other.
 */
package com.ft.ftchinese.store

import android.content.Context
import com.ft.ftchinese.model.content.Following
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The topics followed on this device, and the follow changes still to be sent to the account's
 * server preferences.
 */
class FollowedTopics private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("followed_topics", Context.MODE_PRIVATE)
    private val topicList = ListSerializer(Following.serializer())
    private val pendingList = ListSerializer(PendingPreferenceFollow.serializer())

    // A "follow" action adds the topic, any other removes it.
    @Synchronized
    fun save(following: Following) {
        // For example, with [(a, x), (b, y)] stored, saving (a, x) with action "unfollow" leaves
        // [(b, y)], and saving it with "follow" gives [(b, y), (a, x)].
        val rest = load().filterNot { it.type == following.type && it.tag == following.tag }
        val next = if (following.action == "follow") rest + following else rest
        prefs.edit().putString(KEY_TOPICS, Json.encodeToString(topicList, next)).apply()
    }

    fun load(): List<Following> = decode(KEY_TOPICS, topicList)

    fun pendingPreferenceSync(accountId: String): List<PendingPreferenceFollow> =
        decode(KEY_PENDING, pendingList).filter { it.accountId == accountId }

    @Synchronized
    fun addPendingPreferenceSync(action: PendingPreferenceFollow) {
        // Duplicates are kept: the same change added twice is queued twice.
        val next = decode(KEY_PENDING, pendingList) + action
        prefs.edit().putString(KEY_PENDING, Json.encodeToString(pendingList, next)).apply()
    }

    @Synchronized
    fun removePendingPreferenceSync(action: PendingPreferenceFollow) {
        // List minus removes only the first entry equal to action, so one queued duplicate stays.
        val next = decode(KEY_PENDING, pendingList) - action
        prefs.edit().putString(KEY_PENDING, Json.encodeToString(pendingList, next)).apply()
    }

    private fun <T> decode(key: String, serializer: KSerializer<List<T>>): List<T> =
        prefs.getString(key, null)?.let {
            // Missing or undecodable JSON reads as an empty list, and the next write then replaces
            // the stored text.
            runCatching { Json.decodeFromString(serializer, it) }.getOrNull()
        }.orEmpty()

    companion object : ContextSingleton<FollowedTopics>(::FollowedTopics) {
        private const val KEY_TOPICS = "topics"
        private const val KEY_PENDING = "pending_preference_sync"
    }
}
