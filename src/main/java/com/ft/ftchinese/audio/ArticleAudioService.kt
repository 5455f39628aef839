/*
 * Runs article audio as a media session service that owns one ExoPlayer and publishes it to
 * controllers through a wrapping player, which sends transport commands to ArticleAudioPlayback
 * instead of the player. onCreate builds the player, then the wrapper, then the session, and only
 * then attaches the player to ArticleAudioPlayback. The callback passed to attach can reach the
 * session because the session is already built by that point. onDestroy undoes this in reverse: it
 * detaches first, then releases the session and the player.
 */
package com.ft.ftchinese.audio

import android.app.PendingIntent
import android.content.Intent
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.ft.ftchinese.ui.article.ArticleActivity

class ArticleAudioService : MediaSessionService() {
    private var exoPlayer: ExoPlayer? = null
    private var session: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        // Speech content with audio focus handling turned on, a local wake lock while playing, and
        // pausing when output becomes noisy (such as headphones unplugged); both seek steps are 15
        // 000 ms.
        val player = ExoPlayer.Builder(this)
            .setWakeMode(C.WAKE_MODE_LOCAL)
            .setSeekBackIncrementMs(15_000)
            .setSeekForwardIncrementMs(15_000)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
                    .build(),
                true,
            )
            .setHandleAudioBecomingNoisy(true)
            .build()
        exoPlayer = player
        // Controllers see a command set without media-item editing, repeat or shuffle, while next
        // and previous are always offered even when the player's own queue has no neighbour,
        // because navigation goes through ArticleAudioPlayback.advance.
        val sessionPlayer = object : ForwardingPlayer(player) {
            override fun getAvailableCommands(): Player.Commands =
                super.getAvailableCommands().buildUpon()
                    .remove(Player.COMMAND_SET_MEDIA_ITEM)
                    .remove(Player.COMMAND_CHANGE_MEDIA_ITEMS)
                    .remove(Player.COMMAND_SET_REPEAT_MODE)
                    .remove(Player.COMMAND_SET_SHUFFLE_MODE)
                    .add(Player.COMMAND_SEEK_TO_NEXT)
                    .add(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                    .add(Player.COMMAND_SEEK_TO_PREVIOUS)
                    .add(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                    .build()

            // Derived from the overridden availableCommands so the two answers can never disagree.
            override fun isCommandAvailable(command: Int): Boolean =
                command in availableCommands

            // play/pause from controllers are not applied to the player directly;
            // ArticleAudioPlayback decides and drives the player itself.
            override fun setPlayWhenReady(playWhenReady: Boolean) {
                if (playWhenReady) {
                    ArticleAudioPlayback.play()
                } else {
                    ArticleAudioPlayback.pause()
                }
            }

            override fun play() = ArticleAudioPlayback.play()
            override fun pause() = ArticleAudioPlayback.pause()
            override fun stop() = ArticleAudioPlayback.stop()
            override fun seekToNext() = ArticleAudioPlayback.advance(1)
            override fun seekToNextMediaItem() = ArticleAudioPlayback.advance(1)
            override fun seekToPrevious() = ArticleAudioPlayback.advance(-1)
            override fun seekToPreviousMediaItem() = ArticleAudioPlayback.advance(-1)
        }
        session = MediaSession.Builder(this, sessionPlayer)
            .setCallback(object : MediaSession.Callback {
                override fun onDisconnected(
                    session: MediaSession,
                    controller: MediaSession.ControllerInfo,
                ) {
                    // The service outlives a controller disconnect while a playback session id is
                    // set, and stops only once it is blank.
                    if (ArticleAudioPlayback.state.value.sessionId.isBlank()) {
                        stopSelf()
                    }
                }
            })
            .build()
        // Each time a new source arrives, the session activity is repointed to it; the fixed
        // request code with FLAG_UPDATE_CURRENT replaces the earlier PendingIntent's extras
        // instead of creating another.
        ArticleAudioPlayback.attach(this, player) { source ->
            val activityIntent = ArticleActivity.newAudioIntent(this, source)
            session?.setSessionActivity(
                PendingIntent.getActivity(
                    this,
                    4101,
                    activityIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
            )
        }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? =
        session

    /**
     * Removing the task ends the playback session before stopping, so onDisconnected and onDestroy
     * find no active session.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        ArticleAudioPlayback.endSession()
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        // Detach runs before release so ArticleAudioPlayback drops the player before it becomes
        // unusable.
        exoPlayer?.let(ArticleAudioPlayback::detach)
        session?.release()
        session = null
        exoPlayer?.release()
        exoPlayer = null
        super.onDestroy()
    }
}
