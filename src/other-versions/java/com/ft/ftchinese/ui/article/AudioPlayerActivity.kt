/*
 * Plays the audio of the teaser passed in the launch intent and shows its lyrics in a scrolling
 * list. onCreate reads the teaser, asks the view model to fetch the story, and the bilingual or
 * interactive result comes back through observers that clear the loading indicators and fill the
 * lyrics adapter or show a toast. The player is built in onStart or onResume and released in
 * onPause or onStop, depending on API level. Releasing saves the play flag, item index and
 * position into fields, so the next build resumes from the same point. Swipe-to-refresh fetches
 * again with refresh enabled, but only when the network is connected.
 */
package com.ft.ftchinese.ui.article

import a9.Util
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ft.ftchinese.R
import com.ft.ftchinese.model.apicontent.BilingualStory
import com.ft.ftchinese.model.apicontent.InteractiveStory
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.fetch.FetchResult
import com.ft.ftchinese.service.AudioService
import d6.AudioViewModel
import d6.AudioViewModelFactory
import f5.LyricsAdapter
import g5.BaseActivity
import g5.NetworkUtil
import mj.AnkoLogger
import mj.info
import n4.DownloadUtil
import p4.ActivityAudioPlayerBinding
import s6.ExoPlayer
import s6.MediaItem
import w7.DownloadHelper
import w7.DownloadManager
import y4.AudioCache
import y7.ProgressiveMediaSource

class AudioPlayerActivity :
        BaseActivity(),
        SwipeRefreshLayout.OnRefreshListener,
        AnkoLogger {

    // Player states
    private var playWhenReady = true
    /**
     * Written by releasePlayer and read by preparePlayer. For example, a player released at index
     * 0 and 90000 ms is rebuilt and seeks to that same place.
     */
    private var mediaItemIndex = 0
    private var playbackPosition = 0L

    /**
     * Null before the first build, after any release, and when the teaser has no audio URI;
     * onResume checks this to decide whether to build a player.
     */
    private var player: ExoPlayer? = null

    private var teaser: Teaser? = null
    private var audioService: AudioService? = null
    private lateinit var binding: ActivityAudioPlayerBinding
    private lateinit var viewModel: AudioViewModel
    private lateinit var cache: AudioCache
    private lateinit var viewAdapter: LyricsAdapter

    companion object {
        /**
         * Read back with getParcelableExtra in onCreate, so the teaser travels as a Parcelable.
         */
        const val EXTRA_TEASER = "extra_article_teaser"

        fun createIntent(context: Context, teaser: Teaser?): Intent {
            val intent = Intent(context, AudioPlayerActivity::class.java)
            intent.putExtra(EXTRA_TEASER, teaser)
            return intent
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val binder = service as AudioService.AudioServiceBinder
            audioService = binder.service
            binding.playerView.player = binder.player
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            audioService = null
        }

    }

    private val downloadListener = object : DownloadManager.Listener {}

    // Plays the downloaded copy if there is one, otherwise streams the audio.
    private fun preparePlayer() {

        // With no audio URI, no player is built and player stays null, so every onResume tries to
        // build one again.
        val audioUrl = teaser?.audioUri() ?: return

        // A download request found for this URL means the audio was saved locally: the player
        // reads it through a read-only data source and does not stream it over HTTP.
        val downloadRequest = DownloadUtil.getDownloadManager(this).getDownloadRequest(audioUrl)

        val mediaSource = if (downloadRequest == null) {
            ProgressiveMediaSource
                .Factory(DownloadUtil.getHttpDataSourceFactory(this))
                .createMediaSource(MediaItem
                    .Builder()
                    .setUri(audioUrl)
                    .build()
                )
        } else {
            DownloadHelper.createMediaSource(
                downloadRequest,
                DownloadUtil
                    .getReadOnlyDataSourceFactory(this)
            )
        }

        /*
         * Restore the playback state and prepare the player.
         */
        val exoPlayer = ExoPlayer.Builder(this).build()

        exoPlayer.playWhenReady = playWhenReady
        // Seeking happens before the source is set, and setMediaSource is given false so that it
        // does not reset this restored position.
        exoPlayer.seekTo(mediaItemIndex, playbackPosition)
        exoPlayer.setMediaSource(mediaSource, false)
        exoPlayer.prepare()

        player = exoPlayer

        binding.playerView.player = exoPlayer
    }

    // Save state.
    private fun releasePlayer() {
        // The state is copied out before release, because a released player cannot be queried
        // again.
        player?.let { exoPlayer ->
            playWhenReady = exoPlayer.playWhenReady
            playbackPosition = exoPlayer.currentPosition
            mediaItemIndex = exoPlayer.currentMediaItemIndex
            exoPlayer.release()
        }

        player = null
    }

    // Called AFTER onCreate() or onRestart() if the activity was stopped previously.
    // On API level 24 and above, set up player here.
    override fun onStart() {
        super.onStart()

        // On API 24 and above the player is built here; onResume then skips building because
        // player is no longer null.
        if (Util.SDK_INT >= 24) {
            preparePlayer()
        }
    }

    // Called AFTER onStart() or onPause().
    // Below API level 24, set up player in onResume() and release it in onPause().
    override fun onResume() {
        super.onResume()

        // On API Level 24 onward Android supports multi window.The app is visible in paused state on the background.
        // Set up player in onStart() and release it in onStop().
        if (Util.SDK_INT < 24 || player == null) {
            preparePlayer()
        }
    }

    // Below API level 24, release the player here.
    override fun onPause() {
        super.onPause()

        // Release follows the same API split as creation, so each build has a matching release.
        if (Util.SDK_INT < 24) {
            releasePlayer()
        }
    }

    // This is called AFTER onPause() when in the situation when the app is no longer visible at all on the screen.
    // For API level 24 and above.
    override fun onStop() {
        super.onStop()

        // On API 24 and above the player is released only here, so audio keeps playing while the
        // activity is paused but still visible.
        if (Util.SDK_INT >= 24) {
            releasePlayer()
        }
    }

    private fun showInteractiveStory(result: FetchResult<InteractiveStory>) {

        // An Error whose exception has no message shows nothing, and the lyrics list keeps its
        // previous contents.
        when (result) {
            is FetchResult.LocalizedError -> {
                Toast.makeText(this, result.msgId, Toast.LENGTH_SHORT).show()
            }
            is FetchResult.Error -> {
                result.exception.message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            }
            is FetchResult.Success -> {
                viewAdapter.setLyrics(result.data.lyrics())
                // The whole list is redrawn because the adapter's lyrics were replaced all at
                // once.
                viewAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun showBilingualStory(result: FetchResult<BilingualStory>) {

        when (result) {
            is FetchResult.LocalizedError -> {
                Toast.makeText(this, result.msgId, Toast.LENGTH_SHORT).show()
            }
            is FetchResult.Error -> {
                result.exception.message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            }
            is FetchResult.Success -> {
                viewAdapter.setLyrics(result.data.lyrics())
                viewAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun onBilingualFetched(result: FetchResult<BilingualStory>) {
        // Both indicators are cleared before the result is handled, so they stop for both success
        // and failure.
        binding.loading = false
        binding.swipeRefresh.isRefreshing = false

        showBilingualStory(result)
    }

    private fun onInteractiveFetched(result: FetchResult<InteractiveStory>) {
        binding.loading = false
        binding.swipeRefresh.isRefreshing = false

        showInteractiveStory(result)
    }

    // If the audio is already downloaded, show the delete icon on the download button.
    private fun initDownloadButton() {
        val audioUrl = teaser?.audioUri()
        if (audioUrl == null) {
            binding.downloadButton.visibility = View.GONE
            return
        }

        val downloadManager = DownloadUtil.getDownloadManager(this)
        val mediaItem = MediaItem.Builder()
            .setUri(audioUrl)
            .build()

        // Checked only once, during setup. Nothing in the code here changes the icon after a later
        // download or deletion.
        if (downloadManager.isDownloaded(mediaItem)) {
            binding.downloadButton.setImageResource(R.drawable.ic_delete_black_24dp)
        }

        binding.downloadButton.setOnClickListener { _ ->
        }
    }

    override fun onRefresh() {
        if (!NetworkUtil.isConnected(this)) {
            // No fetch is issued on this path, so the refresh spinner has to be stopped here.
            binding.swipeRefresh.isRefreshing = false
            Toast.makeText(this, R.string.prompt_no_network, Toast.LENGTH_SHORT).show()
            return
        }

        val t = teaser ?: return

        Toast.makeText(this, R.string.refreshing_data, Toast.LENGTH_SHORT).show()
        // A refresh fetch sets refresh to true; the first fetch in onCreate sets it to false.
        viewModel.fetch(t, refresh = true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_audio_player)
        setSupportActionBar(binding.toolbar.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }

        binding.swipeRefresh.setOnRefreshListener(this)

        cache = AudioCache(this)
        val factory = AudioViewModelFactory(cache)
        viewModel = ViewModelProvider(this, factory)
            .get(AudioViewModel::class.java)

        // Every change in connectivity is passed to the view model; the line below sets a starting
        // value so the view model has one before the first change arrives.
        connectionLiveData.observe(this) {
            viewModel.connectivity.value = it
        }
        info("Is connected: ${NetworkUtil.isConnected(this)}")

        viewModel.connectivity.value = NetworkUtil.isConnected(this)

        // With no teaser extra, onCreate stops here, before the list, observers, fetch and
        // download button are set up.
        teaser = intent.getParcelableExtra(EXTRA_TEASER) ?: return

        binding.toolbar.toolbar.title = teaser?.title

        val viewManager = LinearLayoutManager(this)

        viewAdapter = LyricsAdapter(listOf())

        binding.recyclerView.apply {
            layoutManager = viewManager
            adapter = viewAdapter
        }

        // Both observers are registered before the fetch starts, and each one routes its story
        // type into the same lyrics adapter.
        viewModel.bilingualResult.observe(this) { result ->
            onBilingualFetched(result)
        }

        viewModel.interactiveResult.observe(this) { result ->
            onInteractiveFetched(result)
        }

        teaser?.let {
            binding.loading = true
            info("Starting loading teaser: $teaser")
            viewModel.fetch(it, refresh = false)
        }

        // Runs after the teaser is assigned, because the button's visibility and icon depend on
        // the teaser's audio URI.
        initDownloadButton()
    }
}
