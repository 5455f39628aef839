/*
 * Semantics block that gives the speed control a localized accessibility label, taken from the
 * audio_speed string resource.
 */
package com.ft.ftchinese.ui.article.audio

import android.content.Context
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.ft.ftchinese.R

internal class SpeedDescription(
    private val context: Context,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // Accessibility services such as screen readers announce this contentDescription text for
        // the speed control.
        semantics.contentDescription = context.getString(R.string.audio_speed)
    }
}
