/*
 * Lays out a search page as a column, with the caller's search bar on top and a box that takes all
 * remaining height below it. Inside that box one body is shown, chosen by flags the caller owns,
 * and a progress bar may overlay it. The composable holds no state of its own.
 */
package com.ft.ftchinese.ui.main.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ft.ftchinese.ui.components.SubHeading2
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.theme.OColor
import com.ft.ftchinese.ui.theme.OColors

/**
 * Both slot lambdas have receiver scopes, so callers can use Column and Box modifiers such as
 * weight or align inside them.
 */
@Composable
fun SearchScreen(
    loading: Boolean,
    noResult: Boolean,
    inputFocused: Boolean,
    history: List<String>,
    onClearHistory: () -> Unit,
    onClickHistory: (String) -> Unit,
    searchBar: @Composable() (ColumnScope.() -> Unit),
    content: @Composable() (BoxScope.() -> Unit),
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        searchBar()

        // weight(1f) gives the box whatever height the search bar leaves, so the body fills the
        // rest of the screen.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            // Focus wins over every other flag: while the input is focused, the history list
            // covers the box even if noResult is true or results exist.
            if (inputFocused) {
                KeywordHistoryList(
                    modifier = Modifier
                        .fillMaxSize()
                        .align(Alignment.TopStart)
                        .background(OColors.whiteBlack90)
                        .padding(Dimens.dp16),
                    history = history,
                    onClearHistory = onClearHistory,
                    onSelect = onClickHistory,
                )
            } else {
                // noResult is checked only when unfocused, and when it is true the content slot is
                // not composed at all.
                if (noResult) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .align(Alignment.TopStart)
                            .padding(Dimens.dp16),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        SubHeading2(
                            text = "未找到搜索结果",
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                } else {
                    content()
                }
            }

            // Declared after the body so it is drawn on top of it at the top edge, overlaying
            // instead of pushing content down, and it shows in every branch, including over the
            // history list.
            if (loading) {
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopStart),
                    color = OColor.claret,
                )
            }
        }

    }
}
