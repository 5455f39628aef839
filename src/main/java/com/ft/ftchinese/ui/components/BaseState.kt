package com.ft.ftchinese.ui.components

import android.content.res.Resources
import androidx.annotation.StringRes
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.util.ConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * What the states of the screens share: a progress flag, messages in the scaffold's snackbar
 * and the connectivity check done before a request.
 */
open class BaseState(
    val scaffoldState: ScaffoldState,
    val scope: CoroutineScope,
    val resources: Resources,
    val connState: State<ConnectionState>,
) {
    val progress = mutableStateOf(false)

    fun showSnackBar(@StringRes id: Int) {
        showSnackBar(resources.getString(id))
    }

    fun showSnackBar(message: String) {
        scope.launch {
            scaffoldState.snackbarHostState.showSnackbar(message)
        }
    }

    /**
     * Tells the user when there is no network and returns false then.
     */
    fun ensureConnected(): Boolean {
        if (connState.value == ConnectionState.Available) {
            return true
        }
        showSnackBar(R.string.prompt_no_network)
        return false
    }
}
