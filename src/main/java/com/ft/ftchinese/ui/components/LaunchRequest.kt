package com.ft.ftchinese.ui.components

import com.ft.ftchinese.model.fetch.FetchResult
import kotlinx.coroutines.launch

/**
 * The round trip the states share: nothing when offline, progress while [request] runs, its error
 * in the snackbar, else [onSuccess] with the data. A null result was handled by the request itself.
 */
internal fun <T> BaseState.launchRequest(
    request: suspend () -> FetchResult<T>?,
    onSuccess: (T) -> Unit,
) {
    if (!ensureConnected()) {
        return
    }

    progress.value = true

    scope.launch {
        val result = request()
        progress.value = false

        when (result) {
            is FetchResult.LocalizedError -> showSnackBar(result.msgId)
            is FetchResult.TextError -> showSnackBar(result.text)
            is FetchResult.Success -> onSuccess(result.data)
            null -> {}
        }
    }
}
