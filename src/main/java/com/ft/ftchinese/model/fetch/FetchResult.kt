package com.ft.ftchinese.model.fetch

import androidx.annotation.StringRes
import com.ft.ftchinese.R
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.serialization.SerializationException

sealed class FetchResult<out T> {
    data class Success<T>(val data: T) : FetchResult<T>()
    data class LocalizedError(@StringRes val msgId: Int) : FetchResult<Nothing>()
    data class TextError(val text: String) : FetchResult<Nothing>()

    companion object {
        // Statuses without a message of their own show the server's.
        fun fromApi(e: APIError): FetchResult<Nothing> = when (e.statusCode) {
            400 -> LocalizedError(R.string.api_bad_request)
            401 -> LocalizedError(R.string.api_unauthorized)
            429 -> LocalizedError(R.string.api_too_many_request)
            in 500..599 -> LocalizedError(R.string.api_server_error)
            else -> TextError(e.message)
        }

        fun fromException(e: Exception): FetchResult<Nothing> = when (e) {
            is APIError -> fromApi(e)
            is SerializationException -> LocalizedError(R.string.api_json_syntax)
            is ConnectException, is UnknownHostException, is SocketTimeoutException ->
                LocalizedError(R.string.api_network_failure)
            is IOException -> LocalizedError(R.string.api_io_error)
            else -> TextError(e.message ?: e.toString())
        }
    }
}
