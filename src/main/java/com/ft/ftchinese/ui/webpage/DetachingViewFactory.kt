package com.ft.ftchinese.ui.webpage

import android.content.Context
import android.view.View
import android.view.ViewGroup

internal class DetachingViewFactory(
    private val customView: View,
) : (Context) -> View {
    /**
     * Returns the same view on every call; removal is skipped when it has no parent.
     */
    override fun invoke(context: Context): View {
        // A view can only have one parent, so detach it before it is re-hosted.
        (customView.parent as? ViewGroup)?.removeView(customView)
        return customView
    }
}
