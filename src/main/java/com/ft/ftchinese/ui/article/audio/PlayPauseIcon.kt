/*
 * Composable content for the play/pause button. It picks the icon and its label from the playing
 * flag in the observed audio state.
 */
package com.ft.ftchinese.ui.article.audio

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ft.ftchinese.R
import com.ft.ftchinese.audio.ArticleAudioState

internal class PlayPauseIcon(
    private val state: State<ArticleAudioState>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading state.value inside the composable subscribes to it, so the icon recomposes
        // whenever the playing flag changes.
        val playing = state.value.playing
        // While playing, it shows the pause drawable and pause label; otherwise it shows the play
        // ones, so the picture and the spoken text always match.
        Icon(
            painter = painterResource(id = if (playing) R.drawable.audio_pause else R.drawable.audio_play),
            contentDescription = stringResource(id = if (playing) R.string.audio_pause else R.string.audio_play),
            modifier = Modifier.size(36.dp),
        )
    }
}
