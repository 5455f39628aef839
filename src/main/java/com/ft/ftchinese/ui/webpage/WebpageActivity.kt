/*
 * Opens one web page described by a WebpageMeta carried in the intent. start puts the meta in as a
 * parcelable extra, and onCreate reads it back. The page's address and title then show in a
 * WebTabScreen through WebpageScreen, which other screens can reuse for the same page.
 */
package com.ft.ftchinese.ui.webpage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.core.content.IntentCompat
import com.ft.ftchinese.model.content.WebpageMeta
import com.ft.ftchinese.ui.theme.OTheme

/**
 * Shows one web page, such as customer care, at the address of its WebpageMeta.
 */
class WebpageActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val meta = IntentCompat.getParcelableExtra(intent, EXTRA_WEBPAGE_META, WebpageMeta::class.java)
        // Without the extra there is nothing to show, so the activity closes before setting any
        // content.
        if (meta == null) {
            finish()
            return
        }
        setContent {
            OTheme {
                WebpageScreen(metadata = meta, onClose = { finish() })
            }
        }
    }

    companion object {
        private const val EXTRA_WEBPAGE_META = "extra_webpage_meta"

        @JvmStatic
        fun start(context: Context, meta: WebpageMeta) {
            val intent = Intent(context, WebpageActivity::class.java).putExtra(EXTRA_WEBPAGE_META, meta)
            // Starting an activity from a context that is not an activity, such as the
            // application, needs the new-task flag.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}

@Composable
fun WebpageScreen(
    metadata: WebpageMeta,
    onClose: () -> Unit,
) {
    WebTabScreen(
        url = metadata.url,
        title = metadata.title,
        onClose = onClose,
    )
}
