package com.ft.ftchinese

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.test.MainTestClock
import androidx.lifecycle.ViewModelProvider
import androidx.media3.session.MediaSessionService
import com.ft.ftchinese.audio.ArticleAudioPlayback
import com.ft.ftchinese.audio.ArticleAudioService
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The view-model factory keeps the Application it was first made with in a static, while each
 * Robolectric test has an Application of its own: a test that launches activities calls this first.
 */
fun forgetViewModelFactory() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }
        .set(null, null)
}

/**
 * Robolectric's active network has no internet capability, so BaseState would refuse every
 * request as offline: give it one.
 */
fun goOnline(context: Context) {
    val cm = context.getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/**
 * Creates the audio service and makes it what binding to it gives, as a media controller does.
 */
fun bindAudioService(app: Application): ServiceController<ArticleAudioService> {
    val bind = Intent(MediaSessionService.SERVICE_INTERFACE).setClass(app, ArticleAudioService::class.java)
    return Robolectric.buildService(ArticleAudioService::class.java, bind).create().also {
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ArticleAudioService::class.java), it.get().onBind(bind))
    }
}

/**
 * Waits for the audio playback: the media session answers on the main looper's clock, a screen on
 * its compose clock.
 */
fun waitForPlayback(clock: MainTestClock, condition: () -> Boolean) {
    val start = System.currentTimeMillis()
    while (!condition()) {
        check(System.currentTimeMillis() - start < 10_000) { "Timed out; state ${ArticleAudioPlayback.state.value}" }
        clock.advanceTimeBy(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}
