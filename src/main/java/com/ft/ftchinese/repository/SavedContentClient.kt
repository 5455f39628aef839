/*
 * Reads and writes the account's saved-content list through the auth API, sending the API key and
 * user id on each request. listAll pages with offset and limit, trusting the server's counts to
 * advance; send posts a batch of actions as one JSON array.
 */
package com.ft.ftchinese.repository

import android.util.Log
import com.ft.ftchinese.model.fetch.Fetch
import com.ft.ftchinese.model.fetch.marshaller
import kotlinx.serialization.builtins.ListSerializer

private const val TAG = "SavedContentClient"
private const val SAVED_CONTENT_PAGE_LIMIT = 1000

/**
 * The account's saved articles on the server. Blocking: callers run it off the main thread.
 */
internal object SavedContentClient {
    private val endpoint: String
        get() = "${ApiConfig.ofAuth.baseUrl}/saved-content"

    // Every page; items whose content the server lost are counted as missing and skipped.
    fun listAll(userId: String): List<SavedContentItem> {
        val items = mutableListOf<SavedContentItem>()
        var offset = 0
        while (true) {
            // noCache makes each page a fresh read; a null body fails the whole listing.
            val body = Fetch()
                .get(endpoint)
                .setApiKey()
                .setUserId(userId)
                .noCache()
                .addQuery("offset", offset.toString())
                .addQuery("limit", SAVED_CONTENT_PAGE_LIMIT.toString())
                .endString()
                .body ?: error("Saved content response is empty")
            val page = marshaller.decodeFromString(SavedContentListResponse.serializer(), body)
            items += page.current
            if (page.stats.missing > 0) {
                Log.w(TAG, "saved_content.missing count=${page.stats.missing}")
            }
            // Missing items still occupy list positions, so they count toward the advance from the
            // server's reported offset; e.g. offset 0, 998 returned, 2 missing gives next offset
            // 1000.
            val seen = page.stats.returned + page.stats.missing
            offset = page.stats.offset + seen
            // Stopping on an empty page keeps a total that overstates the list from looping
            // forever.
            if (seen == 0 || offset >= page.stats.total) {
                return items
            }
        }
    }

    fun send(userId: String, actions: List<SavedContentAction>) {
        Fetch()
            .post(endpoint)
            .setApiKey()
            .setUserId(userId)
            .send(marshaller.encodeToString(ListSerializer(SavedContentAction.serializer()), actions))
            .endOrThrow()
            .close()
    }
}
