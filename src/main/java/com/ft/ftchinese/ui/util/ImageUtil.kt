package com.ft.ftchinese.ui.util

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

object ImageUtil {
    /**
     * Null when the uri can't be opened or holds no image.
     */
    fun loadAsBitmap(resolver: ContentResolver, uri: Uri): Bitmap? {
        return resolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it)
        }
    }
}
