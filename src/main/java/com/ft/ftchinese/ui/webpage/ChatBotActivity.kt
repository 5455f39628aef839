/*
 * Opens the chat page of the configured server in a WebTabScreen under the chat bot title; closing
 * it finishes the activity.
 */
package com.ft.ftchinese.ui.webpage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ft.ftchinese.R
import com.ft.ftchinese.repository.HostConfig
import com.ft.ftchinese.ui.theme.OTheme

/**
 * The chat bot page of the app's site, opened from the main toolbar for subscribers.
 */
class ChatBotActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            OTheme {
                // Trailing slashes of the server address are trimmed first, so a server ending in
                // '/' still gives a single slash before chat.
                WebTabScreen(
                    url = "${HostConfig.server.trimEnd('/')}/chat",
                    title = getString(R.string.title_chat_bot),
                    onClose = { finish() },
                )
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ChatBotActivity::class.java))
        }
    }
}
