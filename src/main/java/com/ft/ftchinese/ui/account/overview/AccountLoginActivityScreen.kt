/*
 * Shows a paged list of a user's login activity records, fetched through AccountLoginActivityRepo
 * and drawn as cards. The loaded items, the next-page cursor, a loading flag and an error message
 * live in remembered Compose state. One local suspend function fetches a page and then either
 * replaces the list or appends to it. The first page loads on entry or when userId changes. Later
 * pages load from a button that appears while a cursor remains, or when nothing loaded and the
 * last attempt failed.
 */
package com.ft.ftchinese.ui.account.overview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ft.ftchinese.R
import com.ft.ftchinese.repository.AccountLoginActivityItem
import com.ft.ftchinese.repository.AccountLoginActivityRepo
import com.ft.ftchinese.ui.theme.Dimens

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.launch

/**
 * The card formatter gives minute precision on a 24-hour clock, applied in formatTime after the
 * instant is converted to the device's zone.
 */
private val activityTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")

@Composable
fun AccountLoginActivityScreen(userId: String) {
    val items = remember { mutableStateListOf<AccountLoginActivityItem>() }
    val cursor = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // With reset true it starts from a null cursor and replaces the list; otherwise it continues
    // from the stored cursor and appends. It returns at once while a load is running, so repeated
    // taps cannot fetch the same page twice, and does nothing for a blank userId.
    suspend fun loadMore(reset: Boolean) {
        if (isLoading.value || userId.isBlank()) {
            return
        }
        isLoading.value = true
        // Clearing the old error hides its message while the retry is loading.
        error.value = null

        try {
            val page = AccountLoginActivityRepo.load(
                userId = userId,
                cursor = if (reset) null else cursor.value,
            )
            // The list is cleared only after the fetch succeeds, so a failed refresh keeps the
            // existing items visible.
            if (reset) {
                items.clear()
            }
            items.addAll(page.items)
            // A null nextCursor means no further pages, which hides the button unless the list is
            // empty with an error.
            cursor.value = page.nextCursor
        } catch (e: Exception) {
            // Falls back to a fixed message when the exception carries none.
            error.value = e.message
                ?: "暂时无法读取记录，请稍后重试。"
        } finally {
            // The flag must be reset even on failure, or every later loadMore call would return
            // early.
            isLoading.value = false
        }
    }

    // Runs on first composition and again whenever userId changes, loading the first page with
    // reset.
    LaunchedEffect(userId) {
        loadMore(reset = true)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(Dimens.dp16),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = stringResource(id = R.string.login_security_activity_policy),
            style = MaterialTheme.typography.body2,
        )

        // These status lines appear only while the list is empty; once items exist, no spinner
        // shows and an error is shown below the cards instead.
        if (isLoading.value && items.isEmpty()) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        } else if (error.value != null && items.isEmpty()) {
            Text(text = error.value ?: "", color = MaterialTheme.colors.error)
        } else if (items.isEmpty()) {
            Text(text = stringResource(id = R.string.login_security_activity_empty))
        }

        items.forEach { item ->
            ActivityCard(item = item)
        }

        if (error.value != null && items.isNotEmpty()) {
            Text(text = error.value ?: "", color = MaterialTheme.colors.error)
        }

        // After a failed first load, cursor is null, items is empty and error is set, so the
        // button reads retry and its click calls loadMore with reset true. With items present, it
        // reads show more and appends.
        if (cursor.value != null || (items.isEmpty() && !isLoading.value && error.value != null)) {
            OutlinedButton(
                onClick = { scope.launch { loadMore(reset = items.isEmpty()) } },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading.value,
            ) {
                Text(
                    text = stringResource(
                        id = if (items.isEmpty()) {
                            R.string.login_activity_retry
                        } else {
                            R.string.login_activity_show_more
                        }
                    )
                )
            }
        }
    }
}

@Composable
private fun ActivityCard(item: AccountLoginActivityItem) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        elevation = 2.dp,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.dp16),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = item.title,
                style = MaterialTheme.typography.caption,
            )
            // Only non-blank parts are joined, so a blank environment leaves just the device
            // category with no dangling separator.
            Text(
                text = listOf(item.deviceCategory, item.environment)
                    .filter { it.isNotBlank() }
                    .joinToString(" · "),
                style = MaterialTheme.typography.subtitle1,
            )
            Text(
                text = formatTime(item.firstAt),
                style = MaterialTheme.typography.caption,
            )
            if (item.explanation.isNotBlank()) {
                Text(text = item.explanation)
            }
            if (item.method.isNotBlank()) {
                Text(
                    text = stringResource(id = R.string.login_activity_method) + "：" + item.method
                )
            }
            if (item.maskedIp.isNotBlank()) {
                Text(
                    text = stringResource(id = R.string.login_activity_network) + "：" + item.maskedIp
                )
            }
            // The request count line is shown only when the type is exactly "rejected".
            if (item.type == "rejected") {
                Text(
                    text = stringResource(id = R.string.login_activity_related) +
                        "：${item.requestCount}" +
                        stringResource(id = R.string.login_activity_requests)
                )
            }
            item.replacement?.let {
                Text(
                    text = stringResource(id = R.string.login_activity_related_sign_in) +
                        "：${formatTime(it.time)} · ${if (it.deviceCategory.isBlank()) "" else "${it.deviceCategory} · "}${it.environment} · ${it.method}"
                )
            }
        }
    }
}

/**
 * Anything Instant.parse rejects, such as a value without a zone designator, is returned
 * unchanged, so bad data shows as raw text.
 */
private fun formatTime(value: String): String {
    return try {
        Instant.parse(value)
            .atZone(ZoneId.systemDefault())
            .format(activityTimeFormatter)
    } catch (e: Exception) {
        value
    }
}
