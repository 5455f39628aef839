package com.ft.ftchinese.ui.article.content

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * Ends a swipe-back drag released at currentOffset: past the threshold the screen slides out and
 * onBack runs, else it slides back in place.
 */
internal suspend fun settleSwipeBack(
    swipeOffset: Animatable<Float, AnimationVector1D>,
    currentOffset: Float,
    dismissThresholdPx: Float,
    containerWidthPx: Float,
    onBack: () -> Unit,
    dragOffset: MutableState<Float>,
    settleJob: MutableState<Job?>,
) {
    swipeOffset.snapTo(currentOffset)
    val dismiss = currentOffset >= dismissThresholdPx
    swipeOffset.animateTo(if (dismiss) containerWidthPx else 0f)
    dragOffset.value = swipeOffset.value
    settleJob.value = null
    if (dismiss) {
        onBack()
    }
}
