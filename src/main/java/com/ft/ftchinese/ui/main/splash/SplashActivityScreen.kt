/*
 * Shows the splash ad and sends the user onward exactly once, to the agreement screen or to the
 * next screen depending on whether the service terms are accepted. A remembered navigationStarted
 * flag, shared by the exit effect and both click handlers, lets only the first trigger navigate.
 */
package com.ft.ftchinese.ui.main.splash

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.store.ServiceAcceptance
import com.ft.ftchinese.ui.web.AppLinkRouter
import com.ft.ftchinese.ui.web.WvUrlEvent
import com.ft.ftchinese.ui.web.logLinkRoute
import com.ft.ftchinese.ui.web.rememberWebViewCallback

@Composable
fun SplashActivityScreen(
    onAgreement: () -> Unit,
    onNext: () -> Unit,
) {
    val ctx = LocalContext.current
    val acceptance = remember { ServiceAcceptance.getInstance(ctx) }
    val callback = rememberWebViewCallback(ctx)

    val state = rememberSplashState()
    // Stops a countdown exit and an ad click from both navigating.
    var navigationStarted by remember { mutableStateOf(false) }

    // Reruns whenever shouldExit changes, and acts only when it turns true.
    LaunchedEffect(state.shouldExit) {
        if (state.shouldExit && !navigationStarted) {
            navigationStarted = true
            if (acceptance.isAccepted()) {
                onNext()
            } else {
                onAgreement()
            }
        }
    }

    // The Unit key starts loading just once.
    LaunchedEffect(Unit) {
        state.initLoading()
    }

    SplashScreen(
        state.splashShown,
        state.currentTime,
        onSkip = {
            if (!navigationStarted) {
                state.skip()
            }
        },
        onSplashClick = { url ->
            if (navigationStarted) {
                return@SplashScreen
            }

            navigationStarted = true
            state.stopCounting()
            val linkEvent = AppLinkRouter.resolve(url)
            logLinkRoute("splash_ad", linkEvent)

            if (linkEvent is WvUrlEvent.WxMiniProgram) {
                state.trackWxMini(linkEvent.params)
            } else {
                state.trackAdClicked()
            }

            if (acceptance.isAccepted()) {
                onNext()
                // The ad link opens only for users who accepted the terms; others get the
                // agreement screen alone.
                callback.onOverrideUrlLoading(linkEvent)
            } else {
                onAgreement()
            }
        },
    )

}
