/*
 * Drives the launch splash. initLoading fetches the schedule, takes today's ad for the stored
 * member's tier, then ticks currentTime down once a second, while shouldExit tells the screen when
 * to leave. The counting flag is shared by the loop, stopCounting and skip. Stopping it ends the
 * countdown, but it ends the splash only when done through skip.
 */
package com.ft.ftchinese.ui.main.splash

import android.content.Context
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.model.fetch.Fetch
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.request.WxMiniParams
import com.ft.ftchinese.model.splash.Schedule
import com.ft.ftchinese.model.splash.ScreenAd
import com.ft.ftchinese.repository.Endpoint
import com.ft.ftchinese.store.SessionManager
import com.ft.ftchinese.tracking.FtcEvent
import com.ft.ftchinese.tracking.GACategory
import com.ft.ftchinese.tracking.StatsTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private const val TAG = "SplashState"

// Seconds an ad stays up unless skipped.
private const val COUNTDOWN = 5

/**
 * Today's launch ad, if the schedule has one, and the countdown that ends the splash.
 */
class SplashState(context: Context) {
    private val session = SessionManager.getInstance(context)
    private var counting = true

    var splashShown by mutableStateOf<ScreenAd?>(null)
        private set

    var currentTime by mutableStateOf(COUNTDOWN)
        private set

    var shouldExit by mutableStateOf(false)
        private set

    // Loads today's ad and counts it down; without one the splash ends at once.
    suspend fun initLoading() {
        val ad = withContext(Dispatchers.IO) { loadTodayAd() }
        if (ad == null) {
            shouldExit = true
            return
        }
        splashShown = ad
        StatsTracker.event(GACategory.LAUNCH_AD, FtcEvent.AD_VIEWED, ad.title)

        // Five one-second ticks take currentTime from 5 to 0. The second check means a stop during
        // a delay leaves the number unchanged.
        while (counting && currentTime > 0) {
            delay(1000)
            if (counting) {
                currentTime--
            }
        }
        // After stopCounting alone, shouldExit stays false and leaving is up to the caller.
        if (counting) {
            shouldExit = true
        }
    }

    private fun loadTodayAd(): ScreenAd? {
        return try {
            // A missing body, a parse failure or any other exception all mean no ad, which
            // initLoading treats as an immediate exit.
            val body = Fetch().get(Endpoint.splashSchedule).setApiKey().endString().body
                ?: return null
            val schedule = marshaller.decodeFromString(Schedule.serializer(), body)
            // The tier is null when no account is stored.
            schedule.findToday(session.loadAccount()?.membership?.tier).pick()
        } catch (e: Exception) {
            Log.i(TAG, "No launch ad: $e")
            null
        }
    }

    fun skip() {
        stopCounting()
        StatsTracker.event(GACategory.LAUNCH_AD, FtcEvent.AD_SKIP, splashShown?.title.orEmpty())
        shouldExit = true
    }

    fun stopCounting() {
        counting = false
    }

    fun trackAdClicked() {
        StatsTracker.event(GACategory.LAUNCH_AD, FtcEvent.AD_CLICK, splashShown?.title.orEmpty())
    }

    fun trackWxMini(params: WxMiniParams) {
        StatsTracker.event(GACategory.WxMini, params.id, params.path)
    }
}

@Composable
fun rememberSplashState(
    context: Context = LocalContext.current,
) = remember {
    // Remembered without keys, so one state lasts as long as this composable stays in composition.
    SplashState(context)
}
