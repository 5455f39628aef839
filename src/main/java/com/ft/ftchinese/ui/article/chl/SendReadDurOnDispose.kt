/*
 * Serves as the cleanup of a Compose disposable effect, calling channelState.sendReadDur with the
 * current account id once the effect is disposed.
 */
package com.ft.ftchinese.ui.article.chl

import android.content.Context

import androidx.compose.runtime.DisposableEffectResult

import com.ft.ftchinese.viewmodel.UserViewModel

class SendReadDurOnDispose(
    private val userViewModel: UserViewModel,
    private val channelState: ChannelState,
    private val context: Context,
) : DisposableEffectResult {

    override fun dispose() {
        // Nothing is sent when there is no account or its id is null.
        userViewModel.account?.id?.let {
            channelState.sendReadDur(context, it)
        }
    }
}
