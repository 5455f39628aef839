package com.ft.ftchinese.ui.main.myft

import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.model.content.Following
import com.ft.ftchinese.store.FollowedTopics
import com.ft.ftchinese.store.PendingPreferenceFollow
import com.ft.ftchinese.ui.settings.preferences.UnsubscribeTopic
import com.ft.ftchinese.ui.theme.Dimens
import com.google.firebase.messaging.FirebaseMessaging

/**
 * The topics followed on this device, each with a button to unfollow it.
 */
@Composable
fun TopicsActivityScreen(scaffoldState: ScaffoldState) {
    val context = LocalContext.current
    var topics by remember { mutableStateOf(FollowedTopics.getInstance(context).load()) }

    LazyColumn {
        items(items = topics, key = { it.topic }) { topic ->
            Row(
                modifier = Modifier.padding(Dimens.dp8),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = topic.tag, modifier = Modifier.weight(1f))
                TextButton(onClick = { topics = unfollow(context, topic) }) {
                    Text(text = stringResource(id = R.string.preference_unfollow))
                }
            }
            Divider()
        }
    }
}

// Follows a story's tag on the device and subscribes its notification topic (a failure, such as
// Firebase not being set up, is only logged); a signed-in reader's follow is queued for the
// account's preferences.
internal fun followTag(context: Context, accountId: String?, tag: String) {
    val store = FollowedTopics.getInstance(context)
    val following = Following("tag", tag, "follow")
    store.save(following)
    accountId?.let { store.addPendingPreferenceSync(PendingPreferenceFollow(it, following.type, tag, tag, true)) }
    try {
        FirebaseMessaging.getInstance().subscribeToTopic(following.topic)
    } catch (e: Exception) {
        Log.w("FollowedTopics", "notification_subscribe_failed")
    }
}

// Unfollows on the device first, so a failed unsubscribe (such as Firebase not being set up)
// cannot leave the follow in place. Returns the topics left.
private fun unfollow(context: Context, topic: Following): List<Following> {
    val store = FollowedTopics.getInstance(context)
    val action = topic.copy(action = "unfollow")
    store.save(action)
    try {
        UnsubscribeTopic(action.topic)
    } catch (e: Exception) {
        Log.w("FollowedTopics", "notification_unsubscribe_failed")
    }
    return store.load()
}
