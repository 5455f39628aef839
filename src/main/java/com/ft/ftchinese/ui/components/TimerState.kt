/*
 * Counts down in a coroutine launched in the scope it is given. Once per second it writes the
 * seconds left into text, then restores the request label and clears isRunning. rememberTimerState
 * ties one instance to the composition's scope and resources.
 */
package com.ft.ftchinese.ui.components

import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Counts down the seconds before another SMS code may be requested; text is the label of the
 * request button.
 */
class TimerState(
    private val scope: CoroutineScope,
    private val resources: Resources,
    private val seconds: Int,
) {
    /**
     * Starts as the request label; only the coroutine in start changes it after that.
     */
    val text = mutableStateOf(resources.getString(R.string.mobile_request_code))

    var isRunning by mutableStateOf(false)
        private set

    fun start() {
        // A second start while the countdown runs is ignored, so two countdowns never write the
        // same text.
        if (isRunning) {
            return
        }
        isRunning = true

        scope.launch {
            // With seconds = 60 the label reads 60, 59, … 1, each for about a second. With zero or
            // less, the loop never runs and the label resets at once.
            for (left in seconds downTo 1) {
                text.value = resources.getString(R.string.mobile_code_counter, left)
                delay(1000)
            }
            text.value = resources.getString(R.string.mobile_request_code)
            isRunning = false
        }
    }
}

@Composable
fun rememberTimerState(
    scope: CoroutineScope = rememberCoroutineScope(),
    resources: Resources = LocalContext.current.resources,
    seconds: Int = 60,
) = remember(scope, resources) {
    TimerState(scope, resources, seconds)
}
