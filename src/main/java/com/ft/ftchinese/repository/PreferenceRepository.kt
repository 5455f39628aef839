/*
 * Keeps a signed-in account's language, interests and custom interests in step with a remote
 * preferences endpoint, and replays follow changes that were queued on the device. read makes two
 * requests in order: first the schema, for the language options and creation limits, then the
 * preference row, which must belong to the current account. Each update goes through patch, which
 * sends an overwrite based on the last known revision and then calls read again, so callers get
 * back the new revision. syncPendingFollowChanges works through the queue in FollowedTopics one
 * action at a time, re-reading before each action so every write starts from fresh state.
 */
package com.ft.ftchinese.repository

import android.content.Context
import android.util.Log
import com.ft.ftchinese.model.fetch.APIError
import com.ft.ftchinese.model.fetch.Fetch
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.store.FollowedTopics
import com.ft.ftchinese.store.PendingPreferenceFollow
import com.ft.ftchinese.store.SessionManager
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * signedInAccountId is a lambda, so the account is looked up on each call rather than fixed when
 * the repository is built.
 */
class PreferenceRepository(
    context: Context,
    private val signedInAccountId: () -> String?,
) {
    constructor(context: Context) : this(
        context = context,
        signedInAccountId = { SessionManager.getInstance(context).loadAccount(true)?.id },
    )

    private val followStore = FollowedTopics.getInstance(context)
    /**
     * trimEnd stops a double slash from appearing when baseUrl already ends with '/'.
     */
    private val endpoint = "${ApiConfig.ofAuth.baseUrl.trimEnd('/')}/preferences"

    /**
     * Runs on the IO dispatcher and throws IllegalStateException when there is no session, on any
     * non-2xx code or empty body, or when the schema lists no language options.
     */
    suspend fun read(): AccountPreferences = withContext(Dispatchers.IO) {
        val userId = signedInAccountId()
            ?: throw IllegalStateException("Please sign in to sync preferences.")

        val schemaResp = Fetch()
            .get("$endpoint/schema")
            .setApiKey()
            .setUserId(userId)
            .setClient()
            .noCache()
            .endString()

        if (schemaResp.code !in 200..299) {
            throw IllegalStateException("Could not load the preference options (${schemaResp.code}).")
        }
        val schemaBody = schemaResp.body
            ?: throw IllegalStateException("Empty preference schema response.")

        val schemaJson = marshaller.parseToJsonElement(schemaBody).jsonObject
        val schema = schemaJson["schema"]?.jsonObject
        val fields = schema?.get("fields") as? JsonArray ?: JsonArray(emptyList())
        // Uses the first field object whose key is "Language" and skips entries that are not
        // objects.
        val languageField = fields.firstNotNullOfOrNull { element ->
            (element as? JsonObject)
                ?.takeIf { it["key"]?.jsonPrimitive?.contentOrNull == "Language" }
        }
        // Each option is read as an array of value and display: ["en","English"] gives "en" to
        // "English", ["en"] gives "en" to "en", and a non-array option or one with no value is
        // dropped.
        val languages = (languageField?.get("options") as? JsonArray ?: JsonArray(emptyList()))
            .mapNotNull { element ->
                val option = element as? JsonArray ?: return@mapNotNull null
                val value = option.getOrNull(0)?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
                val display = option.getOrNull(1)?.jsonPrimitive?.contentOrNull ?: value
                value to display
            }
        if (languages.isEmpty()) {
            throw IllegalStateException("The server returned no language options.")
        }

        val prefResp = Fetch()
            .get(endpoint)
            .setApiKey()
            .setUserId(userId)
            .setClient()
            .noCache()
            .endString()

        if (prefResp.code !in 200..299) {
            throw IllegalStateException("Could not load account preferences (${prefResp.code}).")
        }
        val prefBody = prefResp.body
            ?: throw IllegalStateException("Empty preference response.")

        val row = marshaller.parseToJsonElement(prefBody).jsonObject
        // Rejects a row for another user, for example after a session change during the request;
        // status must be exactly "OK".
        if (row["status"]?.jsonPrimitive?.content != "OK" ||
            row["userId"]?.jsonPrimitive?.content != userId
        ) {
            throw IllegalStateException("Account preference response did not match the signed-in account.")
        }

        // A missing preference object gives a null language and empty interest lists rather than
        // an error.
        val preference = row["preference"]?.jsonObject ?: JsonObject(emptyMap())
        // Each limit falls back to 300 or 5 when the schema leaves it out or it is not an integer.
        val limits = schema?.get("creationLimits") as? JsonObject
        return@withContext AccountPreferences(
            userId = userId,
            revision = row["revision"]?.jsonPrimitive?.contentOrNull,
            language = preference["Language"]?.jsonPrimitive?.contentOrNull,
            languageOptions = languages,
            interests = preference.interestList("My Interests"),
            customInterests = preference.interestList("My Custom Interests"),
            interestLimit = limits?.get("My Interests")?.jsonPrimitive?.intOrNull ?: 300,
            customInterestLimit = limits?.get("My Custom Interests")?.jsonPrimitive?.intOrNull ?: 5,
        )
    }

    suspend fun updateLanguage(current: AccountPreferences, language: String): AccountPreferences = patch(
        current = current,
        changes = buildJsonObject { put("Language", language) },
    )

    suspend fun updateInterests(
        current: AccountPreferences,
        values: List<AccountInterest>,
    ): AccountPreferences = patch(
        current = current,
        changes = buildJsonObject { put("My Interests", values.toJsonArray()) },
    )

    suspend fun updateCustomInterests(
        current: AccountPreferences,
        values: List<AccountInterest>,
    ): AccountPreferences = patch(
        current = current,
        changes = buildJsonObject { put("My Custom Interests", values.toJsonArray()) },
    )

    /**
     * Returns true once any queued action has been consumed, even one that was already reflected
     * on the server. Actions with an unrecognised type are removed without setting changed.
     */
    suspend fun syncPendingFollowChanges(accountId: String): Boolean = withContext(Dispatchers.IO) {
        if (signedInAccountId() != accountId) {
            throw IllegalStateException("The signed-in account changed. Pending follows were kept for the original account.")
        }

        var changed = false
        // Each action costs a read and, when needed, a patch that reads again. An exception ends
        // the loop, so the failing action and the ones after it stay queued, while earlier ones
        // are already removed.
        followStore.pendingPreferenceSync(accountId).forEach { action ->
            val canonicalType = canonicalFollowType(action.type)
                ?: run {
                    followStore.removePendingPreferenceSync(action)
                    return@forEach
                }
            val current = read()
            // Checked again for each action, because the account can change between iterations.
            if (current.userId != accountId) {
                throw IllegalStateException("The signed-in account changed. Pending follows were kept for the original account.")
            }
            val next = applyPendingAction(current.interests, action, canonicalType)
            // Skips the PATCH when nothing would change, for example following a tag that is
            // already present.
            if (next != current.interests) {
                updateInterests(current, next)
            }
            followStore.removePendingPreferenceSync(action)
            changed = true
        }
        return@withContext changed
    }

    private suspend fun patch(
        current: AccountPreferences,
        changes: JsonObject,
    ): AccountPreferences = withContext(Dispatchers.IO) {
        val userId = signedInAccountId()
            ?: throw IllegalStateException("Please sign in to sync preferences.")
        // Refuses to write when the signed-in account differs from the one current was read for,
        // so one account's data is never sent for another.
        if (userId != current.userId) {
            throw IllegalStateException("The signed-in account changed. Reload preferences before saving.")
        }

        val body = buildJsonObject {
            put("userId", current.userId)
            put("writeMode", "overwrite")
            val revision = current.revision
            // Sends an explicit null when no revision is known instead of leaving the key out.
            if (revision != null) put("baseRevision", revision) else put("baseRevision", JsonNull)
            put("changes", changes)
        }

        // An APIError from the request becomes a PreferenceSaveException carrying the HTTP status;
        // only that status is logged.
        val response = try {
            Fetch()
                .patch(endpoint)
                .setApiKey()
                .setUserId(userId)
                .setClient()
                .noCache()
                .send(body.toString())
                .endString()
        } catch (exception: APIError) {
            Log.w("AccountPreferences", "save_failed httpStatus=${exception.statusCode}")
            throw PreferenceSaveException(exception.statusCode)
        }

        val responseBody = response.body
            ?.let { marshaller.parseToJsonElement(it).jsonObject }
        // Success needs both a 2xx code and status "OK" in the body; an empty body counts as
        // failure.
        if (response.code !in 200..299 ||
            responseBody?.get("status")?.jsonPrimitive?.content != "OK"
        ) {
            throw IllegalStateException("Could not save account preferences (${response.code}).")
        }

        // Reload to pick up the saved preferences and their new revision.
        read()
    }

    /**
     * Entries match on key and canonical type together, so the same key under "tag" and "topics"
     * is two entries. A follow appends at the end, an unfollow removes every match, and any other
     * case returns the list unchanged so the caller can detect a no-op by equality.
     */
    private fun applyPendingAction(
        interests: List<AccountInterest>,
        action: PendingPreferenceFollow,
        canonicalType: String,
    ): List<AccountInterest> {
        val exists = interests.any { it.key == action.key && it.type == canonicalType }
        return when {
            action.follow && !exists ->
                interests + AccountInterest(action.key, action.display, canonicalType)
            !action.follow && exists ->
                interests.filterNot { it.key == action.key && it.type == canonicalType }
            else -> interests
        }
    }

    /**
     * Entries without a key or a type are dropped; display falls back to the key.
     */
    private fun JsonObject.interestList(name: String): List<AccountInterest> =
        (this[name] as? JsonArray ?: JsonArray(emptyList())).mapNotNull { element ->
            val item = element as? JsonObject ?: return@mapNotNull null
            val key = item["key"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
            val display = item["display"]?.jsonPrimitive?.contentOrNull ?: key
            val type = item["type"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
            AccountInterest(key, display, type)
        }

    private fun List<AccountInterest>.toJsonArray(): JsonArray = JsonArray(
        map { item ->
            buildJsonObject {
                put("key", item.key)
                put("display", item.display)
                put("type", item.type)
            }
        }
    )

    companion object {
        // Lowercases with Locale.ROOT, so "AUTHORS" maps to "byline" whatever the device locale.
        // Unknown types return null, which syncPendingFollowChanges treats as a signal to discard
        // the action.
        fun canonicalFollowType(type: String): String? = when (type.lowercase(Locale.ROOT)) {
            "tag" -> "tag"
            "author", "byline", "authors" -> "byline"
            "topic", "topics", "industry", "industries" -> "topics"
            "region", "regions", "area", "areas" -> "regions"
            else -> null
        }
    }
}
