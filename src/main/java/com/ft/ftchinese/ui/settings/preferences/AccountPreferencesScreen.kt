/*
 * Shows either the account's language choices or its interest lists, depending on
 * showInterestsFirst, from preferences loaded through PreferenceRepository and held in Compose
 * state. The model, status text, busy flag and typed interest live in MutableState holders, and
 * the save helpers receive those holders so they can write results back after their suspend calls.
 * refresh loads the preferences, tries to sync pending follow changes, then mirrors the server
 * language into local settings. removeMatchingLocalFollow records local unfollows for a removed
 * interest and unsubscribes its notification topics. InterestList draws one ordered list with move
 * and remove controls.
 */
package com.ft.ftchinese.ui.settings.preferences

import android.content.Context
import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import com.ft.ftchinese.R
import com.ft.ftchinese.model.content.Following
import com.ft.ftchinese.model.settings.AppLanguage
import com.ft.ftchinese.repository.AccountInterest
import com.ft.ftchinese.repository.AccountPreferences
import com.ft.ftchinese.repository.PreferenceInterestCatalog
import com.ft.ftchinese.repository.PreferenceInterestDisplay
import com.ft.ftchinese.repository.PreferenceRepository
import com.ft.ftchinese.store.AppLanguageManager
import com.ft.ftchinese.store.FollowedTopics
import com.ft.ftchinese.store.SettingStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
internal fun AccountPreferencesScreen(
    showInterestsFirst: Boolean = false,
) {
    val context = LocalContext.current
    // Keyed on context, so a new repository is built only when the context changes, and that also
    // restarts the refresh effect below.
    val repository = remember(context) { PreferenceRepository(context) }
    val loaderScope = rememberCoroutineScope()

    // The helpers that save a change take these states themselves.
    val modelState = remember { mutableStateOf<AccountPreferences?>(null) }
    var model by modelState
    val statusState = remember { mutableStateOf("") }
    var status by statusState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val newInterestState = remember { mutableStateOf("") }
    var newInterest by newInterestState
    // picking opens the interest picker, and catalogAttempt is only a counter whose change re-runs
    // the catalog effect as a retry.
    var picking by remember { mutableStateOf(false) }
    var catalog by remember { mutableStateOf<PreferenceInterestCatalog?>(null) }
    var catalogLoading by remember { mutableStateOf(false) }
    var catalogFailed by remember { mutableStateOf(false) }
    var catalogAttempt by remember { mutableStateOf(0) }

    // Runs again whenever catalogAttempt is incremented by the picker's retry callback; in
    // language mode it returns at once and no catalog is loaded.
    LaunchedEffect(showInterestsFirst, catalogAttempt) {
        if (!showInterestsFirst) return@LaunchedEffect
        catalogLoading = true
        val loaded = withContext(Dispatchers.IO) {
            loadInterestCatalog(context)
        }
        // On failure a catalog from an earlier attempt is replaced by null, and catalogFailed lets
        // the picker show the error.
        catalog = loaded.getOrNull()
        catalogFailed = loaded.isFailure
        catalogLoading = false
    }

    LaunchedEffect(repository) {
        refresh(repository, context, { busy = it }, { status = it }, { model = it })
    }

    // A local val lets the lambdas below smart-cast the model to non-null, which the delegated
    // model property cannot do.
    val visibleModel = model
    // The picker needs loaded preferences, so opening it before the first load shows nothing.
    if (picking && visibleModel != null) {
        PreferenceInterestPicker(
            catalog,
            catalogLoading,
            catalogFailed,
            visibleModel,
            visibleModel.language ?: AppLanguageManager.current(context).serverTag,
            busy,
            status,
            newInterest,
            { newInterest = it.take(200) },
            { item ->
                loaderScope.launch {
                    // Holders rather than values are passed so the helper can set busy, model and
                    // status after its suspend work finishes.
                    toggleAccountInterest(context, repository, item, busyState, modelState, statusState)
                }
            },
            {
                loaderScope.launch {
                    addCustomInterest(
                        repository,
                        context,
                        busyState,
                        modelState,
                        newInterestState,
                        statusState,
                    )
                }
            },
            { catalogAttempt++ },
            {
                // Closing clears the typed text and status so the next opening starts empty.
                picking = false
                newInterest = ""
                status = ""
            },
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (status.isNotBlank()) Text(status)
        if (busy) {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
                color = PreferenceActionDefaults.link,
            )
        }
        // The loading text appears only before the first load; later saves keep the current
        // content under the progress bar.
        if (busy && visibleModel == null) Text(stringResource(R.string.preference_loading))

        if (!showInterestsFirst) {
            Text(stringResource(R.string.pref_language))
            Text(stringResource(R.string.preference_language_note))
            // Each option pairs a server tag, compared with the selection, with a label shown to
            // the user; with no model the list is empty.
            visibleModel?.languageOptions.orEmpty().forEach { option ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(enabled = !busy && visibleModel != null) {
                            // The row is already disabled without a model, but this lambda still
                            // needs its own check for the smart cast.
                            if (visibleModel != null) {
                                loaderScope.launch {
                                    updateAppLanguage(
                                        repository,
                                        visibleModel,
                                        option.first,
                                        context,
                                        busyState,
                                        modelState,
                                        statusState,
                                    )
                                }
                            }
                        }
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Selected when the account language, or the current app language's server tag
                    // if the account has none, equals this option's tag; onClick is null so taps
                    // go through the row.
                    RadioButton(
                        selected = (visibleModel?.language
                            ?: AppLanguageManager.current(context).serverTag) == option.first,
                        onClick = null,
                        enabled = !busy,
                    )
                    Text(option.second, modifier = Modifier.padding(start = 8.dp))
                }
            }
        }
        // Both interest lists are shown only in interest mode and only once preferences have
        // loaded.
        if (showInterestsFirst && visibleModel != null) {
            Spacer(modifier = Modifier.height(8.dp))
            InterestList(
                title = stringResource(R.string.preference_my_interests),
                values = visibleModel.interests,
                busy = busy,
                language = visibleModel.language ?: AppLanguageManager.current(context).serverTag,
                catalog = catalog,
                onMove = { from, to -> loaderScope.launch { moveInterest(visibleModel, repository, context, busyState, from, to, modelState, statusState) } },
                onRemove = { item -> loaderScope.launch { removeInterest(visibleModel, repository, context, item, busyState, modelState, statusState) } },
                onAdd = { status = ""; picking = true },
            )
            // The note sits below the list header, so the add button stays reachable when there
            // are no interests.
            if (visibleModel.interests.isEmpty()) {
                Text(stringResource(R.string.preference_no_interests))
            }
            // The custom list is hidden when empty and gets no onAdd, so it never shows an add
            // button.
            if (visibleModel.customInterests.isNotEmpty()) {
                InterestList(
                    title = stringResource(R.string.preference_custom_interests),
                    values = visibleModel.customInterests,
                    busy = busy,
                    language = visibleModel.language ?: AppLanguageManager.current(context).serverTag,
                    catalog = catalog,
                    onMove = { from, to -> loaderScope.launch { moveCustomInterest(visibleModel, repository, context, busyState, from, to, modelState, statusState) } },
                    onRemove = { item -> loaderScope.launch { removeCustomInterest(visibleModel, repository, context, item, busyState, modelState, statusState) } },
                )
            }
        }
        if (busy) Spacer(modifier = Modifier.height(8.dp))
    }
}

/**
 * Sets busy and clears status first, and the finally block always resets busy, even when read
 * throws.
 */
private suspend fun refresh(
    repository: PreferenceRepository,
    context: Context,
    setBusy: (Boolean) -> Unit,
    setStatus: (String) -> Unit,
    setModel: (AccountPreferences?) -> Unit,
) {
    setBusy(true)
    setStatus("")
    try {
        var loaded = repository.read()
        // A failed sync of pending follow changes still shows the loaded preferences.
        val syncPending = runCatching {
            // A true result means pending changes were sent, so preferences are read again to show
            // them.
            if (repository.syncPendingFollowChanges(loaded.userId)) {
                loaded = repository.read()
            }
        }
        // A null language leaves local language settings untouched; an unknown tag clears the
        // saved choice before the language is applied.
        loaded.language?.let { language ->
            val appLanguage = AppLanguage.fromServerTag(language)
            if (appLanguage == null) {
                SettingStore.getInstance(context).clearAppLanguage()
            } else {
                SettingStore.getInstance(context).saveAppLanguage(appLanguage)
            }
            AppLanguageManager.apply(context)
        }
        setModel(loaded)
        // After a failed sync the loaded model is still shown, with only a save-failure message.
        setStatus(
            if (syncPending.isFailure) context.getString(R.string.preference_save_failed)
            else ""
        )
    } catch (e: Exception) {
        // Errors from read or the language settings show their own message, or a generic one when
        // the message is null.
        setStatus(e.message ?: context.getString(R.string.loading_failed))
    } finally {
        setBusy(false)
    }
}

/**
 * unsubscribe defaults to UnsubscribeTopic and can be swapped, for example in tests.
 */
internal fun removeMatchingLocalFollow(
    context: Context,
    item: AccountInterest,
    unsubscribe: (String) -> Unit = UnsubscribeTopic,
) {
    // Maps an account interest type to local follow types; "topics" yields two, so a topics
    // interest with key k saves unfollows for ("topic", k) and ("industry", k), and unknown types
    // do nothing.
    val types = when (item.type) {
        "byline" -> listOf("author")
        "topics" -> listOf("topic", "industry")
        "tag" -> listOf("tag")
        "regions" -> listOf("area")
        else -> emptyList()
    }
    for (type in types) {
        val action = Following(type, item.key, "unfollow")
        // The unfollow is saved before unsubscribing, so the local record stays even if the
        // unsubscribe throws.
        FollowedTopics.getInstance(context).save(action)
        try {
            unsubscribe(action.topic)
        } catch (e: Exception) {
            Log.w("AccountPreferences", "notification_unsubscribe_failed")
        }
    }
}

/**
 * Draws one ordered interest list, each row with move up, move down and remove controls; the owner
 * handles the actual changes.
 */
@Composable
private fun InterestList(
    title: String,
    values: List<AccountInterest>,
    busy: Boolean,
    language: String?,
    catalog: PreferenceInterestCatalog?,
    onMove: (Int, Int) -> Unit,
    onRemove: (AccountInterest) -> Unit,
    onAdd: (() -> Unit)? = null,
) {
    // Labels are read here because stringResource is composable and cannot be called inside the
    // semantics block.
    val moveUp = stringResource(R.string.preference_move_up)
    val moveDown = stringResource(R.string.preference_move_down)

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.subtitle1)
        // Only lists given an onAdd show the add button.
        onAdd?.let {
            PreferenceActionButton(
                text = "+ ${stringResource(R.string.preference_add)}",
                enabled = !busy,
                onClick = it,
            )
        }
    }
    values.forEachIndexed { index, item ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Uses the catalog's name in the given language, or "zh-CN" when none is set, and
            // falls back to PreferenceInterestDisplay.resolve when there is no catalog or no
            // match.
            Text(
                catalog?.displayName(item, language ?: "zh-CN")
                    ?: PreferenceInterestDisplay.resolve(item.key, item.display, language),
                modifier = Modifier.weight(1f),
            )
            // Moves pass the current index and its neighbour; in a three-item list, up is disabled
            // at index 0 and down at index 2.
            IconButton(
                onClick = { onMove(index, index - 1) },
                enabled = !busy && index > 0,
                modifier = Modifier.semantics { contentDescription = moveUp },
            ) {
                Icon(Icons.Filled.KeyboardArrowUp, contentDescription = null)
            }
            IconButton(
                onClick = { onMove(index, index + 1) },
                enabled = !busy && index < values.lastIndex,
                modifier = Modifier.semantics { contentDescription = moveDown },
            ) {
                Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
            }
            // Every listed item is followed, so the button always shows the followed state and
            // tapping it removes the item.
            InterestFollowButton(
                followed = true,
                enabled = !busy,
                onClick = { onRemove(item) },
            )
        }
    }
}
