package com.ft.ftchinese.model.content

import java.net.URLEncoder
import kotlinx.serialization.Serializable

/**
 * Topic is recomputed on every read; type "a", tag "b c" yields "a_b+c".
 */
@Serializable
data class Following(
        var type: String, // Used as the prefix of the topic.
        var tag: String,
        var action: String
) {
    // Topic name built from type and tag, joined by an underscore and URL-encoded.
    val topic: String
        get() = URLEncoder.encode(
                "${type}_$tag",
                "utf-8"
        )
}
