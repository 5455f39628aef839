package com.ft.ftchinese.ui.settings.preferences

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.ft.ftchinese.R
import com.ft.ftchinese.repository.AccountInterest
import com.ft.ftchinese.repository.AccountPreferences
import com.ft.ftchinese.repository.PreferenceInterestCatalog
import com.ft.ftchinese.repository.hasSameIdentity
import com.ft.ftchinese.ui.components.OButtonDefaults
import com.ft.ftchinese.ui.components.PlainTextButton

/**
 * Full-screen interest picker. All follow state and the custom input come from the caller; only
 * the search query and the custom-row toggle live here.
 */
@Composable
fun PreferenceInterestPicker(
    catalog: PreferenceInterestCatalog?,
    catalogLoading: Boolean,
    catalogFailed: Boolean,
    preferences: AccountPreferences,
    language: String,
    busy: Boolean,
    status: String,
    customInput: String,
    onCustomInputChange: (String) -> Unit,
    onToggle: (AccountInterest) -> Unit,
    onAddCustom: () -> Unit,
    onRetry: () -> Unit,
    onClose: () -> Unit,
) {
    // The query is held by remember, so it resets each time the dialog leaves composition.
    var query by remember { mutableStateOf("") }
    // Recomputed only when catalog, query or language change. A null catalog yields an empty list,
    // which the empty/error branches below handle.
    val groups = remember(catalog, query, language) {
        catalog?.filteredGroups(query, language).orEmpty()
    }
    var showCustom by remember { mutableStateOf(false) }
    // Back or outside-tap dismissal is ignored while busy, matching the disabled Close button, so
    // the dialog cannot close mid-update.
    Dialog(
        onDismissRequest = {
            if (!busy) {
                onClose()
            }
        },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colors.background) {
            Column {
                TopAppBar(
                    title = { Text(text = stringResource(R.string.preference_interest_title)) },
                    actions = {
                        PlainTextButton(
                            onClick = onClose,
                            enabled = !busy,
                            modifier = Modifier.heightIn(min = 48.dp),
                            colors = OButtonDefaults.textButtonColors(contentColor = PreferenceActionDefaults.link),
                            text = stringResource(R.string.preference_close),
                        )
                    },
                    backgroundColor = MaterialTheme.colors.background,
                    contentColor = MaterialTheme.colors.onBackground,
                    elevation = 1.dp,
                )
                // One bar covers both a pending follow/unfollow and the catalog load.
                if (busy || catalogLoading) {
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth(),
                        color = PreferenceActionDefaults.link,
                    )
                }
                // The query is capped at 200 characters before it reaches filteredGroups.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it.take(200) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    label = { Text(stringResource(R.string.preference_interest_search)) },
                    singleLine = true,
                    colors = PreferenceActionDefaults.textFieldColors(),
                )
                if (status.isNotBlank()) {
                    Text(
                        text = status,
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = MaterialTheme.colors.error,
                    )
                }
                // This notice appears once interests reach the limit. At that point, follow
                // buttons for unfollowed items are disabled below.
                if (preferences.interests.size >= preferences.interestLimit) {
                    Text(
                        text = stringResource(R.string.preference_interest_limit),
                        modifier = Modifier.padding(horizontal = 16.dp),
                        style = MaterialTheme.typography.caption,
                    )
                }

                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(16.dp),
                ) {
                    // A fixed key keeps the custom-interest controls as the first row and
                    // preserves their state across recompositions.
                    item(key = "custom-action") {
                        // Toggles the custom interest input row.
                        PlainTextButton(
                            onClick = { showCustom = !showCustom },
                            enabled = !busy,
                            colors = OButtonDefaults.textButtonColors(contentColor = PreferenceActionDefaults.link),
                            text = stringResource(R.string.preference_add_custom_interest),
                        )
                        if (showCustom) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                OutlinedTextField(
                                    value = customInput,
                                    onValueChange = onCustomInputChange,
                                    modifier = Modifier.weight(1f),
                                    enabled = !busy,
                                    label = { Text(stringResource(R.string.preference_add_custom_interest)) },
                                    singleLine = true,
                                    colors = PreferenceActionDefaults.textFieldColors(),
                                )
                                // Adding requires a non-blank input, room under
                                // customInterestLimit, and no existing custom key equal to the
                                // trimmed input ignoring case. For example, "AI " is rejected when
                                // "ai" already exists.
                                PreferenceActionButton(
                                    text = "+ ${stringResource(R.string.preference_follow)}",
                                    enabled = !busy &&
                                            customInput.isNotBlank() &&
                                            preferences.customInterests.size < preferences.customInterestLimit &&
                                            preferences.customInterests.none {
                                                it.key.equals(customInput.trim(), ignoreCase = true)
                                            },
                                    modifier = Modifier.padding(start = 8.dp),
                                    onClick = onAddCustom,
                                )
                            }
                            if (preferences.customInterests.size >= preferences.customInterestLimit) {
                                Text(
                                    text = stringResource(R.string.preference_interest_limit),
                                    style = MaterialTheme.typography.caption,
                                )
                            }
                        }
                    }
                    when {
                        // An error takes precedence over the empty message. While loading with no
                        // groups, neither row shows; only the progress bar does.
                        catalogFailed -> item(key = "catalog-error") {
                            Text(text = stringResource(R.string.loading_failed))
                            // Retry is not gated on busy, unlike the other actions.
                            PlainTextButton(
                                onClick = onRetry,
                                colors = OButtonDefaults.textButtonColors(contentColor = PreferenceActionDefaults.link),
                                text = stringResource(R.string.preference_retry),
                            )
                        }
                        // This also shows when a loaded catalog has groups but the query filters
                        // all of them out.
                        !catalogLoading && groups.isEmpty() -> item(key = "empty") {
                            Text(text = stringResource(R.string.preference_interest_empty))
                        }
                    }
                    // LazyColumn requires unique keys. Group titles must therefore be distinct,
                    // and type plus key must be distinct within a group.
                    groups.forEach { group ->
                        item(key = "title:${group.title}") {
                            Text(
                                text = group.displayName(language),
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
                            )
                        }
                        items(
                            count = group.items.size,
                            key = { "${group.title}:${group.items[it].type}:${group.items[it].key}" },
                        ) { index ->
                            val item = group.items[index]
                            val interest = item.asInterest()
                            // Followed status uses hasSameIdentity rather than equality, so an
                            // interest matches its catalog entry even if other fields differ.
                            val followed = preferences.interests.any { it.hasSameIdentity(interest) }
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    text = item.displayName(language),
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(end = 12.dp, top = 8.dp, bottom = 8.dp),
                                )
                                // Unfollowing is always allowed when not busy. Following is
                                // allowed only while interests.size is below interestLimit. With a
                                // limit of 10 and 10 followed, only the followed rows stay
                                // enabled.
                                InterestFollowButton(
                                    followed = followed,
                                    enabled = !busy &&
                                            (followed || preferences.interests.size < preferences.interestLimit),
                                    onClick = { onToggle(interest) },
                                )
                            }
                            Divider(color = MaterialTheme.colors.onSurface.copy(alpha = 0.08f))
                        }
                    }
                }
            }
        }
    }
}
