/*
 * Runs one app-wide article audio session. attach binds a Media3 player and a main-thread scope,
 * and it must come first, because start, resolveFrom and most helpers return early while context,
 * repository or local are null. start builds a candidate queue from the current teaser and binds a
 * catalog and a per-account store. It then resolves an item, and playItem hands that item to the
 * player while document, bookmark, prefetch and metadata work run as coroutines. All UI-facing
 * values live in mutableState and are changed through copy. Most launched work captures
 * generation, and detach, start and invalidateAccess bump it.
 */
package com.ft.ftchinese.audio

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.reader.Access
import com.ft.ftchinese.model.reader.Account
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ArticleAudioPlayback {
    /**
     * start rebuilds the catalog and store for the account seen at that moment, and detach clears
     * them; while they are null, most entry points return without effect.
     */
    internal var repository: AudioCatalog? = null
    internal var local: AudioLocalStore? = null
    private var context: Application? = null
    internal var scope: CoroutineScope? = null
    internal var player: Player? = null
    private var playerListener: Player.Listener? = null
    internal var metadataRefreshJob: Job? = null
    private var onItemChanged: ((Teaser) -> Unit)? = null

    /**
     * Writable inside the module, while callers outside it see only the read-only state below.
     */
    internal val mutableState = MutableStateFlow(ArticleAudioState())
    val state: StateFlow<ArticleAudioState> = mutableState.asStateFlow()

    /**
     * The state's index points into this list, and advance bounds-checks against it.
     */
    internal var queue: List<Teaser> = emptyList()
    private var navigationJob: Job? = null
    private var prefetchJob: Job? = null
    private var documentJob: Job? = null
    /**
     * Emptied whenever start begins a new session.
     */
    internal val refreshRetried = mutableSetOf<String>()
    internal var downloadJob: Job? = null
    /**
     * The url that the running downloadJob fetches. download uses it to tell a repeat tap on the
     * same item, which cancels, from a request for another item, which is refused.
     */
    private var downloadUrl: String? = null
    /**
     * Wall-clock time of the last throttled save in publishPosition; it starts at 0, so the first
     * publish saves at once.
     */
    private var lastSavedAt: Long = 0
    /**
     * The account id and tier string captured by start; ownerStillAllowed compares the live
     * account against both.
     */
    private var ownerId: String? = null
    private var ownerTier: String? = null
    // Bumped on every session change so that running coroutines can discard stale results.
    internal var generation: Long = 0
    internal var isLight: Boolean = true

    /**
     * Swappable hooks whose defaults are CatalogFactory, AccountProvider and the network check
     * further down.
     */
    internal var catalogFactory: (Context, Account?) -> AudioCatalog = CatalogFactory
    internal var accountProvider: (Context) -> Account? = AccountProvider
    internal var autoNextPolicy: (Context, Boolean) -> Boolean = ::networkAllowsAutoNext

    fun attach(context: Context, player: Player, onItemChanged: (Teaser) -> Unit) {
        // A newer player can attach before the older one's detach runs (that detach is then
        // ignored), so the older ticker and listener end here.
        scope?.cancel()
        playerListener?.let { this.player?.removeListener(it) }
        this.context = context.applicationContext as Application
        this.player = player
        this.onItemChanged = onItemChanged
        // SupervisorJob keeps one failing child, such as a document load, from cancelling the
        // ticker and the sibling jobs.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        val listener = PlaybackListener()
        playerListener = listener
        player.addListener(listener)
        // Publishes position and re-checks access every 500 ms until detach cancels the scope.
        scope?.launch { pollPlaybackState() }
    }

    /**
     * The expectedPlayer check makes a stale owner's detach a no-op once a newer player has
     * attached. The position is saved before player and local are cleared, because savePosition
     * needs both.
     */
    fun detach(expectedPlayer: Player? = null) {
        if (expectedPlayer != null && player !== expectedPlayer) return
        savePosition()
        generation++
        metadataRefreshJob?.cancel()
        scope?.cancel()
        scope = null
        playerListener?.let { player?.removeListener(it) }
        playerListener = null
        player = null
        repository = null
        local = null
        queue = emptyList()
        onItemChanged = null
        context = null
        // The default state has a blank sessionId, which invalidateAccess treats as having no
        // session.
        mutableState.value = ArticleAudioState()
    }

    /**
     * detach forgets the player, so the player is captured first and then paused, stopped and
     * emptied; detach alone leaves the player untouched.
     */
    fun endSession() {
        val retainedPlayer = player
        detach()
        retainedPlayer?.pause()
        retainedPlayer?.stop()
        retainedPlayer?.clearMediaItems()
        Log.d("FTAudioAndroid", "session.end queueCleared=true jobsCancelled=true")
    }

    /**
     * When the candidate keys, the current item key and the language all match, and the account
     * and access still hold, the running session is kept and only a light-mode change reloads the
     * document. Otherwise every job is cancelled and a new session with a fresh sessionId is
     * built.
     */
    fun start(current: Teaser, light: Boolean) {
        val app = context ?: return
        val account = accountProvider(app)
        val list = AudioQueue.candidates(current, AudioQueueSources.forArticle(current))
        // Compares key lists, so a rebuilt list holding the same items in the same order counts as
        // the same queue even when the Teaser objects differ.
        val sameQueue = queue.map(AudioQueue::key) == list.map(AudioQueue::key)
        val currentState = mutableState.value
        val sameSession = sameQueue &&
            currentState.item?.key == AudioQueue.key(current) &&
            currentState.language == current.langVariant
        // Two null ids also compare equal, so a signed-out reader reopening the same article keeps
        // the session.
        if (sameSession && ownerId == account?.id && ownerStillAllowed()) {
            if (isLight != light) {
                isLight = light
                loadDocument()
            }
            return
        }

        // Runs while state.item still names the previous item and local still belongs to the
        // previous account, so the old position is stored under the right url.
        savePosition()
        generation++
        navigationJob?.cancel()
        documentJob?.cancel()
        prefetchJob?.cancel()
        metadataRefreshJob?.cancel()
        downloadJob?.cancel()
        this.player?.stop()

        ownerId = account?.id
        ownerTier = account?.membership?.webPrivilegeTier?.toString()
        repository = catalogFactory(app, account)
        local = AudioLocalStore(app, account?.id.orEmpty())
        isLight = light
        queue = list
        refreshRetried.clear()

        // indexOfFirst returns -1 when current is not among the candidates, and coerceAtLeast(0)
        // then starts at the first one; for example, candidates [A, B, C] and current D give index
        // 0.
        val initialIndex = queue.indexOfFirst { AudioQueue.key(it) == AudioQueue.key(current) }.coerceAtLeast(0)
        // Replaces the whole state instead of copying it, so the previous item, document and
        // message are dropped; speed and cellularAutoNext come from the new store.
        mutableState.value = ArticleAudioState(
            sessionId = UUID.randomUUID().toString(),
            index = initialIndex,
            queueCount = queue.size,
            language = current.langVariant,
            speed = local!!.speed,
            cellularAutoNext = local!!.cellularAutoNext,
        )
        Log.d(
            "FTAudioAndroid",
            "session.start source=${current.type}:${current.id} language=${current.langVariant} candidates=${queue.size}",
        )
        resolveFrom(initialIndex, direction = 1, autoplay = true, initial = true)
    }

    /**
     * Ignored while a resolve is still running, so quick repeated presses do not start overlapping
     * resolves. An automatic advance must first pass the network policy; if it fails, playback
     * stays put and a message is set. Example: index 2, step 1 and a queue of 3 give nextIndex 3,
     * which is out of range, so the last-item message appears.
     */
    fun advance(step: Int, auto: Boolean = false) {
        if (navigationJob?.isActive == true) return
        if (auto && !canAutoAdvance()) {
            val current = mutableState.value
            mutableState.value = current.copy(
                message = "已暂停连续播放，可在设置中允许使用移动网络续播。",
            )
            return
        }
        val current = mutableState.value
        val nextIndex = current.index + step
        if (nextIndex !in queue.indices) {
            mutableState.value = current.copy(
                message = if (step > 0) "已经是最后一条可播放音频。" else "已经是第一条音频。",
            )
            return
        }
        // A manual step keeps playing only if the player was set to play; an automatic step always
        // autoplays.
        resolveFrom(
            nextIndex,
            step,
            autoplay = auto || player?.playWhenReady == true,
            initial = false,
            autoAdvance = auto,
        )
    }

    /**
     * repository, local, context, generation and language are read up front and passed into the
     * coroutine, so a later session change cannot swap them partway through a resolve. loading is
     * set before the launch so progress shows at once.
     */
    internal fun resolveFrom(
        index: Int,
        direction: Int,
        autoplay: Boolean,
        initial: Boolean,
        autoAdvance: Boolean = false,
    ) {
        val repository = repository ?: return
        val local = local ?: return
        val app = context ?: return
        val capturedGeneration = generation
        val requestedLanguage = mutableState.value.language
        mutableState.value = mutableState.value.copy(
            loading = true,
            message = null,
        )
        navigationJob = scope?.launch {
            resolveFromQueue(
                index, repository, requestedLanguage, initial, app, local,
                capturedGeneration, autoAdvance, shouldPlay = autoplay, step = direction,
            )
        }
    }

    /**
     * Saves the outgoing item's position while state.item still names it. A cached file is
     * preferred over the remote url, and the start position comes from the store. The state must
     * name the new item before loadDocument runs, because loadDocument reads the item from the
     * state.
     */
    internal fun playItem(item: ResolvedArticleAudio, index: Int, autoplay: Boolean) {
        val local = local ?: return
        val player = player ?: return
        savePosition()
        val cached = local.audioFile(item.url)
        val playable = cached?.toURI()?.toString() ?: item.url
        val metadata = MediaMetadata.Builder()
            .setTitle(item.title)
            .setArtist("FT中文网")
            .setIsPlayable(true)
            .setIsBrowsable(false)
            .build()
        val mediaItem = MediaItem.Builder()
            .setMediaId(item.key)
            .setUri(playable)
            .setMediaMetadata(metadata)
            .build()
        mutableState.value = mutableState.value.copy(
            item = item,
            index = index,
            positionMs = 0,
            durationMs = 0,
            bufferedMs = 0,
            message = null,
            document = null,
            documentLoading = true,
            bookmarked = false,
            downloaded = local.audioFile(item.url) != null,
            downloadPercent = null,
        )
        player.setMediaItem(mediaItem, local.position(item.url))
        // Speed is kept in the store rather than per item, so it is applied again for each new
        // media item.
        player.setPlaybackSpeed(local.speed)
        player.prepare()
        player.playWhenReady = autoplay
        AudioQueueSources.selected(item.source, queue)
        // Tells the article screen which teaser now plays, with the resolved language applied.
        onItemChanged?.invoke(item.source.withLangVariant(item.language))
        loadDocument()
        val capturedGeneration = generation
        // Without a context, the bookmark, prefetch and metadata steps are skipped, although the
        // item is already playing.
        val app = context ?: return
        scope?.launch { updateBookmarkState(capturedGeneration, item, app) }
        // Only one prefetch runs at a time; each new item cancels the previous one.
        prefetchJob?.cancel()
        prefetchJob = scope?.launch { prefetchQueue(index) }
        refreshMetadataOnWifi(item)
        Log.d(
            "FTAudioAndroid",
            "play source=${item.key} index=$index language=${item.language} transcript=${item.audioId ?: "none"} local=${playable.startsWith("file:")}",
        )
    }

    /**
     * Runs only for ids that AudioQueue.isFTID accepts and only on Wi-Fi. The fully qualified call
     * reaches the package-level function of the same name instead of recursing into this method.
     */
    private fun refreshMetadataOnWifi(item: ResolvedArticleAudio) {
        val app = context ?: return
        if (!AudioQueue.isFTID(item.source.id) || !isWifiConnected(app)) return
        metadataRefreshJob?.cancel()
        metadataRefreshJob = scope?.launch { com.ft.ftchinese.audio.refreshMetadataOnWifi(item) }
    }

    /**
     * Needs both the internet capability and Wi-Fi transport on the active network; a missing
     * service or no active network gives false.
     */
    private fun isWifiConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    /**
     * Cancels any earlier load and clears the failure flag before launching, then hands the
     * captured generation to the action.
     */
    fun loadDocument() {
        val item = mutableState.value.item ?: return
        val repository = repository ?: return
        val local = local ?: return
        val capturedGeneration = generation
        documentJob?.cancel()
        mutableState.value = mutableState.value.copy(
            documentLoading = true,
            documentFailed = false,
        )
        documentJob = scope?.launch { LoadDocumentAction(repository, item, capturedGeneration, local)() }
    }

    /**
     * The steps run in a fixed order. A pending resolve is abandoned first. With no item, the
     * queue entry at the current index is invalidated and resolved again. A playing player pauses,
     * and because that check comes before the access check, pausing always works. A changed owner
     * ends the session. A player error re-resolves after invalidating the source. Otherwise the
     * player is prepared from idle, rewound from the end and played.
     */
    fun playPause() {
        val player = player ?: return
        if (navigationJob?.isActive == true) {
            navigationJob?.cancel()
            mutableState.value = mutableState.value.copy(loading = false)
        }
        if (mutableState.value.item == null) {
            // getOrNull skips the invalidation when the index is outside the queue, for example
            // when the queue is empty.
            queue.getOrNull(mutableState.value.index)?.let { repository?.invalidate(it) }
            resolveFrom(mutableState.value.index, 1, autoplay = true, initial = true)
            return
        }
        if (player.isPlaying) {
            player.pause()
            return
        }
        if (!ownerStillAllowed()) {
            invalidateAccess()
            return
        }
        if (player.playerError != null) {
            mutableState.value.item?.let { repository?.invalidate(it.source) }
            resolveFrom(mutableState.value.index, 1, autoplay = true, initial = true)
            return
        }
        if (player.playbackState == Player.STATE_IDLE) {
            player.prepare()
        }
        if (player.playbackState == Player.STATE_ENDED) player.seekTo(0)
        player.play()
        mutableState.value = mutableState.value.copy(message = null)
    }

    /**
     * Also cancels a pending resolve, so it cannot start playback after the user has paused.
     */
    fun pause() {
        navigationJob?.cancel()
        mutableState.value = mutableState.value.copy(loading = false)
        player?.pause()
    }

    /**
     * Goes through playPause so that resolve, access and error handling all apply; the isPlaying
     * guard keeps it from toggling into a pause.
     */
    fun play() {
        if (player?.isPlaying == true) return
        playPause()
    }

    /**
     * The position is saved before the player stops, while currentPosition still reflects the
     * item.
     */
    fun stop() {
        savePosition()
        pause()
        player?.stop()
    }

    /**
     * Negative targets are ignored. A target beyond a known duration is clamped to it, and when
     * the duration is not positive the target passes through unchanged. Example: duration 60000
     * and target 90000 seek to 60000.
     */
    fun seekTo(positionMs: Long) {
        val player = player ?: return
        if (positionMs < 0) return
        val duration = player.duration
        player.seekTo(positionMs.coerceAtMost(if (duration > 0) duration else positionMs))
        publishPosition()
    }

    fun seekBy(deltaMs: Long) {
        // Clamps at 0 so that rewinding near the start lands at 0 instead of being dropped by the
        // negative check in seekTo.
        seekTo(((player?.currentPosition ?: 0L) + deltaMs).coerceAtLeast(0))
    }

    /**
     * The store gets the raw value while the player gets it clamped to 0.5–2, so 3.0 plays at 2.0.
     * The state shows what the store reads back, or 1 when no store is bound.
     */
    fun setSpeed(speed: Float) {
        local?.speed = speed
        player?.setPlaybackSpeed(speed.coerceIn(0.5f, 2f))
        mutableState.value = mutableState.value.copy(speed = local?.speed ?: 1f)
    }

    fun setCellularAutoNext(value: Boolean) {
        local?.cellularAutoNext = value
        mutableState.value = mutableState.value.copy(cellularAutoNext = value)
    }

    fun dismissMessage() {
        mutableState.value = mutableState.value.copy(message = null)
    }

    /**
     * Passes the session owner id and the captured generation; the fully qualified name avoids
     * calling this method again.
     */
    fun toggleBookmark() {
        val item = mutableState.value.item ?: return
        val app = context ?: return
        val owner = ownerId
        val capturedGeneration = generation
        scope?.launch { com.ft.ftchinese.audio.toggleBookmark(capturedGeneration, item, owner, app) }
    }

    /**
     * Access is checked first. A running download blocks requests for another item and is
     * cancelled by a repeat tap on the same item. An already-cached file has its modification time
     * refreshed and its item persisted on the IO dispatcher. Otherwise a download starts at 0
     * percent, using the loaded document's html if there is one.
     */
    fun download() {
        val item = mutableState.value.item ?: return
        val local = local ?: return
        if (!ownerStillAllowed()) {
            invalidateAccess()
            return
        }
        if (downloadJob?.isActive == true) {
            if (downloadUrl != item.url) {
                mutableState.value = mutableState.value.copy(message = "正在下载另一条音频，请稍后再试。")
                return
            }
            downloadJob?.cancel()
            return
        }
        if (local.audioFile(item.url) != null) {
            scope?.launch(Dispatchers.IO) {
                local.audioFile(item.url)?.setLastModified(System.currentTimeMillis())
                persistItemQuietly(local, item)
            }
            mutableState.value = mutableState.value.copy(message = "这条音频已下载，可以离线收听。")
            return
        }
        val text = mutableState.value.document?.html
        val capturedGeneration = generation
        downloadUrl = item.url
        mutableState.value = mutableState.value.copy(downloadPercent = 0)
        downloadJob = scope?.launch {
            try {
                DownloadAudioAction(local, item, text.orEmpty(), capturedGeneration)()
            } finally {
                downloadJob = null
                downloadUrl = null
            }
        }
    }

    fun clearDownloads() {
        val local = local ?: return
        val capturedGeneration = generation
        // The captured generation goes to the package-level function, which this method shadows by
        // name.
        scope?.launch { com.ft.ftchinese.audio.clearDownloads(capturedGeneration, local) }
    }

    /**
     * Returns 0 when no store is bound.
     */
    suspend fun downloadSize(): Long {
        return local?.sizeBytes() ?: 0
    }

    /**
     * Answers true when there is no context to check. Otherwise the live account must match the id
     * and tier captured at start, and once an item is loaded, Access.of must still grant that
     * item's permission in its language.
     */
    internal fun ownerStillAllowed(): Boolean {
        val app = context ?: return true
        val account = accountProvider(app)
        if (ownerId != account?.id) return false
        if (ownerTier != account?.membership?.webPrivilegeTier?.toString()) return false
        val current = mutableState.value.item ?: return true
        return Access.of(current.permission, account, current.language).granted
    }

    /**
     * Does nothing without a session, as after detach. Otherwise it cancels work, stops the
     * player, clears seeds, leaves only a message in the state and empties the queue; repository
     * and local stay bound until the next start.
     */
    internal fun invalidateAccess() {
        if (mutableState.value.sessionId.isBlank()) return
        generation++
        navigationJob?.cancel()
        prefetchJob?.cancel()
        documentJob?.cancel()
        downloadJob?.cancel()
        player?.stop()
        AudioArticleSeeds.clear()
        mutableState.value = ArticleAudioState(
            message = "账户或订阅状态已变化，请返回文章页重新打开音频。",
        )
        queue = emptyList()
    }

    /**
     * Returns false without a context; cellular counts only when the store flag is true.
     */
    internal fun canAutoAdvance(): Boolean {
        val app = context ?: return false
        return autoNextPolicy(app, local?.cellularAutoNext == true)
    }

    /**
     * Wi-Fi or ethernet always qualifies and other transports only with allowCellular; no active
     * network or no internet capability gives false.
     */
    private fun networkAllowsAutoNext(context: Context, allowCellular: Boolean): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
            allowCellular
    }

    /**
     * A negative duration, which Media3 uses for an unknown duration, shows as 0. The position is
     * also persisted at most once per 5 seconds of wall-clock time; at the 500 ms poll, that is
     * about every eleventh call.
     */
    internal fun publishPosition() {
        val player = player ?: return
        mutableState.value = mutableState.value.copy(
            playing = player.isPlaying,
            buffering = player.playbackState == Player.STATE_BUFFERING,
            positionMs = player.currentPosition.coerceAtLeast(0),
            durationMs = player.duration.coerceAtLeast(0),
            bufferedMs = player.bufferedPosition.coerceAtLeast(0),
        )
        if (System.currentTimeMillis() - lastSavedAt > 5_000) {
            savePosition()
            lastSavedAt = System.currentTimeMillis()
        }
    }

    /**
     * Needs item, player and local. At STATE_ENDED it stores 0, so a finished item starts from the
     * beginning next time.
     */
    private fun savePosition() {
        val item = mutableState.value.item ?: return
        val player = player ?: return
        val local = local ?: return
        local.savePosition(
            item.url,
            if (player.playbackState == Player.STATE_ENDED) 0 else player.currentPosition.coerceAtLeast(0),
        )
    }

}
