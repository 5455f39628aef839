/*
 * Shows the articles the user has read as a scrolling list and opens one when it is tapped. The
 * screen asks its remembered state to load all read articles once, then passes that list to
 * ReadArticleList for display. A tap turns the chosen article into a teaser, records it with the
 * whole read list as the audio queue, and starts the article screen.
 */
package com.ft.ftchinese.ui.main.myft

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import com.ft.ftchinese.audio.AudioQueueSources
import com.ft.ftchinese.database.ReadArticle
import com.ft.ftchinese.ui.article.ArticleActivity
import com.ft.ftchinese.ui.components.ArticleItem
import com.ft.ftchinese.ui.theme.Dimens

@Composable
fun ReadArticleActivityScreen(scaffoldState: ScaffoldState) {
    val context = LocalContext.current
    val state = rememberMyArticleState(scaffoldState = scaffoldState)

    // Keyed on Unit, the load runs once when the screen enters composition, not again on
    // recomposition.
    LaunchedEffect(Unit) {
        state.loadAllRead()
    }

    // The audio queue is set before the article screen starts, built from every read article in
    // current order.
    ReadArticleList(
        readArticles = state.allRead,
        onClick = {
            val teaser = it.toTeaser()
            AudioQueueSources.selected(teaser, state.allRead.map { a -> a.toTeaser() })
            ArticleActivity.start(context, teaser)
        },
    )
}

/**
 * List of articles the user has read.
 */
@Composable
private fun ReadArticleList(
    readArticles: List<ReadArticle>,
    onClick: (ReadArticle) -> Unit,
) {
    LazyColumn(
        modifier = Modifier
            .padding(Dimens.dp8)
    ) {
        // Keying by id keeps item state tied to each article; Compose rejects duplicate keys, so
        // ids must be unique.
        items(
            items = readArticles,
            key = {
                it.id
            }
        ) { article ->

            ArticleItem(
                headline = article.title,
                standfirst = article.standfirst,
                onClick = {
                    onClick(article)
                }
            )

            // The spacer sits inside each item, so one also follows the last article.
            Spacer(modifier = Modifier.height(Dimens.dp8))
        }
    }
}
