package com.ft.ftchinese.ui.account

import com.ft.ftchinese.R
import com.ft.ftchinese.model.fetch.FetchResult
import com.ft.ftchinese.ui.components.BaseState
import com.ft.ftchinese.ui.components.launchRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs one account call off the main thread while progress shows. A result goes to onSuccess; an
 * empty answer, or a failure that onError doesn't take, shows on the snackbar. Nothing is sent
 * without a connection.
 */
fun <T> BaseState.launchCall(
    call: suspend () -> T?,
    onError: (Exception) -> Boolean = { false },
    onSuccess: (T) -> Unit,
) {
    launchRequest({
        try {
            withContext(Dispatchers.IO) { call() }
                ?.let { FetchResult.Success(it) }
                ?: FetchResult.LocalizedError(R.string.api_io_error)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (onError(e)) null else FetchResult.fromException(e)
        }
    }, onSuccess)
}
