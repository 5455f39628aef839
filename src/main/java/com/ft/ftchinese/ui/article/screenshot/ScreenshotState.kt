/*
 * Holds Compose state for a screenshot view. A caller passes an id to loadImage, which looks up
 * the screenshot's metadata in NavStore, decodes its image URI on the IO dispatcher, and then
 * publishes the bitmap and metadata as observable state. A missing entry or a failed decode shows
 * a toast and leaves both fields unchanged. rememberScreenshotState keeps one instance across
 * recompositions.
 */
package com.ft.ftchinese.ui.article.screenshot

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.ft.ftchinese.ui.article.NavStore
import com.ft.ftchinese.ui.util.ImageUtil
import com.ft.ftchinese.ui.util.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "ScreenshotState"

class ScreenshotState(
    private val scope: CoroutineScope,
    private val context: Context
) {
    /**
     * Stays null until a load succeeds, so null means nothing has been shown yet.
     */
    var meta by mutableStateOf<ScreenshotMeta?>(null)
        private set

    var bitmap by mutableStateOf<Bitmap?>(null)
        private set

    fun loadImage(id: String) {
        // Read screenshot from NavStore
        val data = NavStore.getScreenshot(id)
        if (data == null) {
            context.toast("Data not found")
            return
        }

        scope.launch {
            // Decoding runs off the main thread, and any exception is logged and turned into null
            // so the check below handles it.
            val bmp = withContext(Dispatchers.IO) {
                try {
                    ImageUtil.loadAsBitmap(context.contentResolver, data.imageUri)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to load screenshot image ${data.imageUri}", e)
                    null
                }
            }
            if (bmp == null) {
                context.toast("图片加载失败")
                return@launch
            }

            // Assigned only after a successful decode, so a failed reload keeps the previously
            // shown image and metadata.
            bitmap = bmp
            meta = data
        }
    }
}

@Composable
fun rememberScreenshotState(
    scope: CoroutineScope = rememberCoroutineScope(),
    context: Context = LocalContext.current
) : ScreenshotState {
    // With no keys, the first scope and context are kept, and later arguments are ignored.
    return remember {
        ScreenshotState(scope, context)
    }
}
