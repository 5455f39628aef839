/*
 * Shows a row of channel tabs above a swipeable pager, both driven by one pager state so they stay
 * in step. Tapping a tab scrolls the pager, swiping moves the selected tab and its indicator, and
 * each page change is reported through onTabSelected. Each page renders the caller's content for
 * the matching entry of pages.
 */
package com.ft.ftchinese.ui.main.home

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.ft.ftchinese.model.content.ChannelSource
import com.ft.ftchinese.ui.theme.Dimens
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.pagerTabIndicatorOffset
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.launch

@OptIn(ExperimentalPagerApi::class)
@Composable
fun ChannelPagerLayout(
    pages: List<ChannelSource>,
    onTabSelected: (page: Int) -> Unit = {},
    content: @Composable (source: ChannelSource) -> Unit
) {

    // Tab clicks run outside composition, so the suspend call scrollToPage needs this scope, which
    // is tied to this composable's lifetime.
    val scope = rememberCoroutineScope()
    // Tab index equals page index, so the order of pages sets both.
    val state = rememberPagerState()

    // Notify the caller whenever the visible page changes.
    LaunchedEffect(state.currentPage) {
        Log.i("Channel", "Current tab changed ${state.currentPage}")
        // Keyed on currentPage, the effect runs once for the initial page 0 and again only when
        // the page number changes.
        onTabSelected(state.currentPage)
    }


    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        ScrollableTabRow(
            selectedTabIndex = state.currentPage,
            edgePadding = Dimens.zero,
            indicator = { tabPositions ->
                TabRowDefaults.Indicator(
                    modifier = Modifier
                        .pagerTabIndicatorOffset(
                            pagerState = state,
                            tabPositions = tabPositions
                        ),
                )
            },
            tabs = {
                pages.forEachIndexed { index, source ->
                    Tab(
                        selected = state.currentPage == index,
                        onClick = {
                            scope.launch {
                                // Jumps without animation, so tapping tab 3 from page 0 moves
                                // straight there.
                                state.scrollToPage(index)
                            }
                        },
                        text = {
                            ChannelTabLabel(source)
                        }
                    )
                }
            }
        )

        HorizontalPager(
            count = pages.size,
            state = state
        ) { page ->
            Log.i("Channel", "HorizontalPager display $page")
            // Because count is pages.size, page stays within 0 until pages.size, and an empty list
            // shows no pages.
            val source = pages[page]
            content(source)
        }
    }
}

@Preview
@Composable
fun PreviewMyArticleTabs() {
}
