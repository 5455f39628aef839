/*
 * Draws the article audio player. audioScreen picks the teaser to play, and AudioScreen binds a
 * media controller to ArticleAudioService, starts playback once connected, and renders the shared
 * ArticleAudioPlayback state. That state becomes a title bar, the synced article text, a seek
 * slider with times and the transport buttons. Controls write back through ArticleAudioPlayback or
 * the imported action classes, and redraws come from the state flow. Local state covers only the
 * connection result, an in-progress drag and which menu or dialog is open.
 */
package com.ft.ftchinese.ui.article

import android.content.ComponentName
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.Checkbox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.ft.ftchinese.R
import com.ft.ftchinese.audio.ArticleAudioHandoff
import com.ft.ftchinese.audio.ArticleAudioPlayback
import com.ft.ftchinese.audio.ArticleAudioService
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.ui.article.audio.AdvanceBackward
import com.ft.ftchinese.ui.article.audio.AdvanceForward
import com.ft.ftchinese.ui.article.audio.AudioArticleWebView
import com.ft.ftchinese.ui.article.audio.ClearDownloadsConfirm
import com.ft.ftchinese.ui.article.audio.DismissClearConfirm
import com.ft.ftchinese.ui.article.audio.DismissMessage
import com.ft.ftchinese.ui.article.audio.DragUpdate
import com.ft.ftchinese.ui.article.audio.MediaControllerDisposer
import com.ft.ftchinese.ui.article.audio.MediaControllerListener
import com.ft.ftchinese.ui.article.audio.OpenSpeedMenu
import com.ft.ftchinese.ui.article.audio.PlayPauseAction
import com.ft.ftchinese.ui.article.audio.PlayPauseIcon
import com.ft.ftchinese.ui.article.audio.PlaybackStopOnExit
import com.ft.ftchinese.ui.article.audio.ProgressDescription
import com.ft.ftchinese.ui.article.audio.SeekBackward
import com.ft.ftchinese.ui.article.audio.SeekForward
import com.ft.ftchinese.ui.article.audio.SeekOnDragEnd
import com.ft.ftchinese.ui.article.audio.SpeedDescription
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The six rates offered in the speed menu.
 */
private val speeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

/**
 * The Audio/{id} route: plays the article the article screen handed to audio, or the one already
 * playing when opened from the notification.
 */
@Composable
fun audioScreen() {
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // Computed once: a teaser handed over by the article screen wins, else the source of whatever
    // is already playing.
    val source = remember { ArticleAudioHandoff.teaser ?: ArticleAudioPlayback.state.value.item?.source }
    // With neither, there is nothing to play, so only a notice is shown.
    if (source == null) {
        Text(stringResource(R.string.audio_source_unavailable), modifier = Modifier.padding(16.dp))
        return
    }
    AudioScreen(source = source, onBack = { dispatcher?.onBackPressed() })
}

@Composable
fun AudioScreen(source: Teaser, onBack: () -> Unit) {
    val context = LocalContext.current
    val state = ArticleAudioPlayback.state.collectAsState()
    // connected turns true only when the controller future succeeds; connectionError records a
    // failure.
    val connected = remember { mutableStateOf(false) }
    val connectionError = remember { mutableStateOf(false) }
    // Non-null only while set by the slider's drag handlers; then the slider shows it instead of
    // the playback position.
    val dragged = remember { mutableStateOf<Float?>(null) }
    val speedOpen = remember { mutableStateOf(false) }
    val settingsOpen = remember { mutableStateOf(false) }
    val clearConfirm = remember { mutableStateOf(false) }
    // Read here because the start effect is keyed on it, so switching between light and dark theme
    // runs that effect again.
    val light = MaterialTheme.colors.isLight

    // Binding a controller creates the service, which attaches its player to ArticleAudioPlayback.
    DisposableEffect(Unit) {
        // Plain Ref holders let the future's listener, the controller listener and the disposer
        // share and change the same values.
        val disposed = Ref.BooleanRef()
        val controller = Ref.ObjectRef<MediaController?>()
        val token = SessionToken(context, ComponentName(context, ArticleAudioService::class.java))
        val future = MediaController.Builder(context, token)
            .setListener(MediaControllerListener(disposed, connected, connectionError))
            .buildAsync()
        future.addListener({
            // A result arriving after disposal is ignored, so no controller is stored and
            // connected isn't set for a screen that has left.
            if (disposed.element) return@addListener
            // future.get() throws when the connection failed; runCatching turns that into the
            // error text shown under the bar.
            runCatching { future.get() }
                .onSuccess {
                    controller.element = it
                    connected.value = true
                }
                .onFailure { connectionError.value = true }
        }, ContextCompat.getMainExecutor(context))
        // The disposer gets the same flag, holder, future and connected state that the listeners
        // fill in.
        MediaControllerDisposer(disposed, controller, future, connected)
    }
    DisposableEffect(Unit) { PlaybackStopOnExit(context) }
    // Restarts when the connection, the source or the theme changes; until connected it returns at
    // once, so start never runs before the controller is bound.
    LaunchedEffect(connected.value, source, light) {
        if (!connected.value) return@LaunchedEffect
        // queueFromHistory runs on the IO dispatcher, and start follows only after it returns.
        withContext(Dispatchers.IO) { ArticleAudioHandoff.queueFromHistory(context, source) }
        ArticleAudioPlayback.start(source, light)
    }

    val audio = state.value
    Column(modifier = Modifier.fillMaxSize()) {
        // Prefers the playing item's title, falling back to the source's while no item is loaded.
        TopAppBar(
            title = { Text(audio.item?.title ?: source.title, maxLines = 1) },
            navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = null) }
            },
            actions = {
                IconButton(onClick = ArticleAudioPlayback::toggleBookmark, enabled = audio.item != null) {
                    // A filled star with the unbookmark description marks a bookmarked item. This
                    // button and download stay disabled while no item is loaded.
                    Icon(
                        if (audio.bookmarked) Icons.Filled.Star else Icons.Outlined.Star,
                        contentDescription = stringResource(if (audio.bookmarked) R.string.audio_unbookmark else R.string.audio_bookmark),
                    )
                }
                IconButton(onClick = ArticleAudioPlayback::download, enabled = audio.item != null) {
                    // A non-null percent means a download is running: a negative value shows an
                    // ellipsis, else the number, so 42 shows 42%. The text carries the
                    // cancel-download description.
                    val percent = audio.downloadPercent
                    when {
                        percent != null -> Text(
                            if (percent < 0) "…" else "$percent%",
                            modifier = Modifier.semantics { contentDescription = context.getString(R.string.audio_cancel_download) },
                        )
                        // Only when no download is running does the icon tell downloaded from not
                        // downloaded.
                        audio.downloaded -> Icon(painterResource(R.drawable.audio_download_done), stringResource(R.string.audio_downloaded))
                        else -> Icon(painterResource(R.drawable.audio_download), stringResource(R.string.audio_download))
                    }
                }
                Box {
                    IconButton(onClick = { settingsOpen.value = true }) {
                        Icon(Icons.Filled.Settings, contentDescription = stringResource(R.string.audio_settings))
                    }
                    // Choosing clear closes this menu first, then opens the confirmation dialog
                    // drawn at the end of AudioScreen.
                    AudioSettingsMenu(
                        expanded = settingsOpen.value,
                        cellularAutoNext = audio.cellularAutoNext,
                        onDismiss = { settingsOpen.value = false },
                        onClear = {
                            settingsOpen.value = false
                            clearConfirm.value = true
                        },
                    )
                }
            },
        )
        if (connectionError.value) {
            Text(stringResource(R.string.audio_connect_failed), modifier = Modifier.padding(16.dp))
        }
        // Any message in the state gets its own row with a dismiss button.
        audio.message?.let { message ->
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(message, modifier = Modifier.weight(1f))
                TextButton(onClick = DismissMessage()) { Text(stringResource(R.string.audio_dismiss)) }
            }
        }
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            val document = audio.document
            // Ended needs a known duration, a position at or past it, and playback stopped:
            // duration 60000 and position 60000 gives true when paused, false while playing.
            val ended = audio.durationMs > 0 && audio.positionMs >= audio.durationMs && !audio.playing
            // Branches are checked in order, so a loaded document shows even while loading flags
            // are set; if none matches, the box stays empty.
            when {
                document != null -> AudioArticleWebView(document, audio.positionMs, ended)
                audio.documentFailed -> Text(stringResource(R.string.audio_document_failed))
                audio.loading || audio.documentLoading -> CircularProgressIndicator()
            }
        }
        // The floor of 1 keeps the range from collapsing to 0f..0f while the duration is unknown;
        // the slider is disabled then anyway.
        Slider(
            value = dragged.value ?: audio.positionMs.toFloat(),
            onValueChange = DragUpdate(dragged),
            onValueChangeFinished = SeekOnDragEnd(dragged),
            valueRange = 0f..audio.durationMs.coerceAtLeast(1).toFloat(),
            enabled = audio.durationMs > 0,
            modifier = Modifier.padding(horizontal = 16.dp).semantics(properties = ProgressDescription(context)),
        )
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Text(clock(audio.positionMs), modifier = Modifier.weight(1f))
            // Before a duration is known this reads 0:00.
            Text(clock(audio.durationMs))
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Left to right: previous item, back 15, play or pause, forward 15, next item, then
            // speed.
            IconButton(onClick = AdvanceBackward) {
                Icon(painterResource(R.drawable.audio_previous), stringResource(R.string.audio_previous))
            }
            IconButton(onClick = SeekBackward) {
                Icon(painterResource(R.drawable.audio_replay), stringResource(R.string.audio_back_15))
            }
            IconButton(onClick = PlayPauseAction()) { PlayPauseIcon(state)() }
            IconButton(onClick = SeekForward) {
                Icon(painterResource(R.drawable.audio_forward), stringResource(R.string.audio_forward_15))
            }
            IconButton(onClick = AdvanceForward) {
                Icon(painterResource(R.drawable.audio_next), stringResource(R.string.audio_next))
            }
            Box {
                // OpenSpeedMenu gets the flag the DropdownMenu below reads; picking a rate closes
                // the menu before setSpeed is called.
                TextButton(onClick = OpenSpeedMenu(speedOpen), modifier = Modifier.semantics(properties = SpeedDescription(context))) {
                    Text("${audio.speed}x")
                }
                DropdownMenu(expanded = speedOpen.value, onDismissRequest = { speedOpen.value = false }) {
                    speeds.forEach { speed ->
                        DropdownMenuItem(onClick = {
                            speedOpen.value = false
                            ArticleAudioPlayback.setSpeed(speed)
                        }) { Text("${speed}x") }
                    }
                }
            }
        }
    }
    // Shown only while clearConfirm is set; dismissing, cancelling and confirming each receive
    // that same flag.
    if (clearConfirm.value) {
        AlertDialog(
            onDismissRequest = DismissClearConfirm(clearConfirm),
            text = { Text(stringResource(R.string.audio_clear_confirmation)) },
            confirmButton = {
                TextButton(onClick = ClearDownloadsConfirm(clearConfirm)) { Text(stringResource(R.string.audio_clear_downloads)) }
            },
            dismissButton = {
                TextButton(onClick = DismissClearConfirm(clearConfirm)) { Text(stringResource(R.string.audio_dismiss)) }
            },
        )
    }
}

@Composable
private fun AudioSettingsMenu(expanded: Boolean, cellularAutoNext: Boolean, onDismiss: () -> Unit, onClear: () -> Unit) {
    // The size is fetched only while the menu is open, and again each time it opens; it starts at
    // 0 and is shown divided by 1024, so 3072 reads as 3.
    val size by produceState(0L, expanded) { if (expanded) value = ArticleAudioPlayback.downloadSize() }
    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
        // The row's click flips the setting; the checkbox has no handler of its own, so it only
        // mirrors cellularAutoNext.
        DropdownMenuItem(onClick = { ArticleAudioPlayback.setCellularAutoNext(!cellularAutoNext) }) {
            Checkbox(checked = cellularAutoNext, onCheckedChange = null)
            Column(modifier = Modifier.padding(start = 8.dp)) {
                Text(stringResource(R.string.audio_cellular_auto_next))
                Text(stringResource(R.string.audio_wifi_default), style = MaterialTheme.typography.caption)
            }
        }
        DropdownMenuItem(onClick = onClear) {
            Column {
                Text(stringResource(R.string.audio_clear_downloads))
                Text(stringResource(R.string.audio_download_size, size / 1024), style = MaterialTheme.typography.caption)
            }
        }
    }
}

/**
 * Integer division gives whole minutes, and ms / 1000 % 60 the leftover seconds padded to two
 * digits: 61500 gives 1:01.
 */
private fun clock(ms: Long): String = "%d:%02d".format(ms / 60_000, ms / 1_000 % 60)
