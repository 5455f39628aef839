/*
 * Shifts the content rightward with a horizontal swipe that the user drags. A pointer detector
 * decides for each gesture whether the touch is a rightward horizontal swipe. While dragging, it
 * writes the position into dragOffset. On release, it launches settleSwipeBack with the final
 * position. The offset modifier reads dragOffset while isDragging is true and the animated
 * swipeOffset otherwise. Every new touch cancels the shared settleJob first, so a pending settle
 * never competes with a fresh drag.
 */
package com.ft.ftchinese.ui.article.content

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

private suspend fun PointerInputScope.detectSwipeBackGestures(
    swipeOffset: Animatable<Float, AnimationVector1D>,
    containerWidthPx: Float,
    scope: CoroutineScope,
    settleJob: MutableState<Job?>,
    isDragging: MutableState<Boolean>,
    dragOffset: MutableState<Float>,
    dismissThresholdPx: Float,
    onBack: () -> Unit,
) {
    awaitEachGesture {
        // The Initial pass with requireUnconsumed false sees the touch before the content does, so
        // a swipe can start even over content that consumes taps or scrolls.
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        settleJob.value?.cancel()
        settleJob.value = null
        isDragging.value = false
        // Starting from swipeOffset's current value lets a drag caught mid-animation continue from
        // where the content is drawn.
        dragOffset.value = swipeOffset.value

        var trackedPointerId = down.id
        val touchSlop = viewConfiguration.touchSlop
        // The horizontal total must exceed the vertical total times this factor. For example,
        // totalX 20 and totalY 14 give 20 > 18.9, which is a swipe, while totalY 15 gives 20 <
        // 20.25, which locks.
        val horizontalDominanceFactor = 1.35f
        var totalX = 0f
        var totalY = 0f
        var horizontalDragActive = false
        // Once locked, the rest of the gesture is ignored and passes through unconsumed.
        var gestureLocked = false

        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Initial)
            // 找不到跟踪的指针时改用第一个变化
            val trackedChange = event.changes.firstOrNull { it.id == trackedPointerId }
                ?: event.changes.firstOrNull()
            if (trackedChange == null) break
            trackedPointerId = trackedChange.id

            // Lifting the tracked pointer ends the loop, which is the release point.
            if (!trackedChange.pressed) break

            val dragAmount = trackedChange.positionChange()
            if (!horizontalDragActive && !gestureLocked) {
                totalX += dragAmount.x
                totalY += dragAmount.y
                val absX = abs(totalX)
                val absY = abs(totalY)
                if (absX > touchSlop || absY > touchSlop) {
                    // Only a rightward start qualifies, so a leftward or mostly vertical move
                    // locks the gesture.
                    if (totalX > 0f && absX > absY * horizontalDominanceFactor) {
                        horizontalDragActive = true
                        isDragging.value = true
                        // 越过 touch slop 后只计入超出的部分
                        val deltaX = (absX - touchSlop).coerceAtLeast(0f)
                        val newOffset = (dragOffset.value + deltaX)
                            .coerceIn(0f, containerWidthPx)
                        // Consuming here lets content that checks for consumption on later passes
                        // see the move as taken.
                        trackedChange.consume()
                        dragOffset.value = newOffset
                    } else {
                        gestureLocked = true
                    }
                }
            } else if (horizontalDragActive) {
                val nextOffset = (dragOffset.value + dragAmount.x)
                    .coerceIn(0f, containerWidthPx)
                // At the 0 or full-width clamp the move is left unconsumed, because the offset did
                // not change.
                if (nextOffset != dragOffset.value) {
                    trackedChange.consume()
                    dragOffset.value = nextOffset
                }
            }
        }

        // A gesture that never became a swipe has nothing to settle, and swipeOffset is left
        // untouched.
        if (!horizontalDragActive) {
            isDragging.value = false
            return@awaitEachGesture
        }

        // The offset is captured before isDragging flips, so the settle starts from the last
        // dragged position.
        val finalOffset = dragOffset.value
        isDragging.value = false
        settleJob.value?.cancel()
        // Launching in the composition scope lets the gesture loop go back to waiting for the next
        // touch while the settle runs.
        settleJob.value = scope.launch {
            settleSwipeBack(
                swipeOffset = swipeOffset,
                currentOffset = finalOffset,
                dismissThresholdPx = dismissThresholdPx,
                containerWidthPx = containerWidthPx,
                onBack = onBack,
                dragOffset = dragOffset,
                settleJob = settleJob,
            )
        }
    }
}

/**
 * Shows content that follows a rightward drag; released past a third of the width, it leaves
 * through onBack.
 */
@Composable
fun SwipeBackLayout(
    onBack: () -> Unit,
    content: @Composable () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val swipeOffset = remember { Animatable(0f) }
    val settleJob = remember { mutableStateOf<Job?>(null) }
    val isDragging = remember { mutableStateOf(false) }
    val dragOffset = remember { mutableStateOf(0f) }
    // The detector restarts only when widthPx changes, so it calls onBack through this holder to
    // always reach the latest lambda.
    val currentOnBack by rememberUpdatedState(onBack)

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val widthPx = constraints.maxWidth.toFloat()
        Box(
            modifier = Modifier
                .fillMaxSize()
                // Before the offset, so the drag is measured in the unmoved frame.
                .pointerInput(widthPx) {
                    detectSwipeBackGestures(
                        swipeOffset = swipeOffset,
                        containerWidthPx = widthPx,
                        scope = scope,
                        settleJob = settleJob,
                        isDragging = isDragging,
                        dragOffset = dragOffset,
                        dismissThresholdPx = widthPx / 3,
                        onBack = { currentOnBack() },
                    )
                }
                .offset {
                    // The offset lambda reads state during placement, so drag updates move the
                    // content without recomposing it.
                    val x = if (isDragging.value) dragOffset.value else swipeOffset.value
                    IntOffset(x.roundToInt(), 0)
                }
        ) {
            content()
        }
    }
}
