/*
 * Semantics block that gives the progress control a localized accessibility label, taken from the
 * audio_progress string resource.
 */
package com.ft.ftchinese.ui.article.audio

import android.content.Context
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.ft.ftchinese.R

internal class ProgressDescription(
    private val context: Context,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // The string is resolved through the Context on each invocation rather than cached, so it
        // comes from the context's current resources.
        semantics.contentDescription = context.getString(R.string.audio_progress)
    }
}
