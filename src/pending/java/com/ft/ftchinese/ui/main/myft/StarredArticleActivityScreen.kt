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
import com.ft.ftchinese.ui.article.ArticleActivity
import com.ft.ftchinese.ui.components.ArticleItem
import com.ft.ftchinese.ui.theme.Dimens

@Composable
fun StarredArticleActivityScreen(scaffoldState: ScaffoldState) {
    val context = LocalContext.current
    val state = rememberMyArticleState(scaffoldState = scaffoldState)

    LaunchedEffect(Unit) {
        state.loadAllStarred()
    }

    // As with the reading history, the starred list is the queue the chosen article plays in.
    LazyColumn(modifier = Modifier.padding(Dimens.dp8)) {
        items(items = state.allStarred, key = { "${it.type}/${it.id}" }) { article ->
            ArticleItem(
                headline = article.title,
                standfirst = article.standfirst,
                onClick = {
                    val teaser = article.toTeaser()
                    AudioQueueSources.selected(teaser, state.allStarred.map { it.toTeaser() })
                    ArticleActivity.start(context, teaser)
                },
            )
            Spacer(modifier = Modifier.height(Dimens.dp8))
        }
    }
}
