/*
 * Effect cleanup that ends the audio session and stops ArticleAudioService when the screen leaves
 * composition.
 */
package com.ft.ftchinese.ui.article.audio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import com.ft.ftchinese.audio.ArticleAudioPlayback
import com.ft.ftchinese.audio.ArticleAudioService

internal class PlaybackStopOnExit(
    private val context: Context,
) : DisposableEffectResult {
    override fun dispose() {
        // During a configuration change such as rotation, the activity is recreated and playback
        // is left running; a non-Activity context always goes on to stop.
        if ((context as? Activity)?.isChangingConfigurations == true) return

        // The session ends before the service is stopped.
        ArticleAudioPlayback.endSession()
        context.stopService(Intent(context, ArticleAudioService::class.java))
        Log.d("FTAudioAndroid", "screen.exit playbackStopped=true")
    }
}
