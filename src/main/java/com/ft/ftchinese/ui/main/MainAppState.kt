/*
 * Holds the main screen's scaffold state and sends app launch analytics events.
 * rememberMainAppState builds a new instance only when a different ScaffoldState is passed.
 */
package com.ft.ftchinese.ui.main

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ft.ftchinese.tracking.GACategory
import com.ft.ftchinese.tracking.StatsTracker

class MainAppState(
    val scaffoldState: ScaffoldState,
) {
    fun trackAppOpened() {
        StatsTracker.event(GACategory.APP_LAUNCH, "open")
    }

    /**
     * Uses the same APP_LAUNCH category as the open event, with the channel title added.
     */
    fun trackChannelSelected(title: String) {
        StatsTracker.event(GACategory.APP_LAUNCH, "channel", title)
    }
}

@Composable
fun rememberMainAppState(
    scaffoldState: ScaffoldState,
) = remember(scaffoldState) {
    MainAppState(scaffoldState)
}
