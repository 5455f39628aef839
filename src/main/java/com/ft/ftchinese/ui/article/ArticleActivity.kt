/*
 * Opens one article in a Compose navigation host. onCreate reads the teaser and the starting
 * screen from the intent, stores the teaser in NavStore to get the key its routes use, and builds
 * ArticleNavHostContent inside a Scaffold. The companion builds the intents that start it, each
 * carrying a teaser and a screen name.
 */
package com.ft.ftchinese.ui.article

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.core.content.IntentCompat
import androidx.navigation.compose.rememberNavController
import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.ui.theme.OTheme

/**
 * Shows one article: its story, a screenshot of it or its audio.
 */
class ArticleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val teaser = IntentCompat.getParcelableExtra(intent, EXTRA_TEASER, Teaser::class.java)
        // Without a teaser there is nothing to show, so the activity closes at once.
        if (teaser == null) {
            finish()
            return
        }
        // The extra holds an enum name written by newIntent; valueOf throws on a name that isn't
        // an ArticleAppScreen, and a missing extra falls back to Story.
        val screen = intent.getStringExtra(EXTRA_SCREEN)?.let { ArticleAppScreen.valueOf(it) }
            ?: ArticleAppScreen.Story
        // The key has the form type-id, so opening the same article again overwrites the same
        // entry.
        val id = NavStore.saveTeaser(teaser)

        setContent {
            OTheme {
                val scaffoldState = rememberScaffoldState()
                val navController = rememberNavController()
                // Remembered per nav controller, so the host content is built once rather than on
                // every recomposition of the theme.
                val content = remember(navController) {
                    ArticleNavHostContent(
                        navController = navController,
                        initialScreen = screen,
                        initialId = id,
                        scaffoldState = scaffoldState,
                        context = this,
                        onExit = { finish() },
                    )
                }
                Scaffold(
                    modifier = Modifier
                        .fillMaxSize()
                        .systemBarsPadding(),
                    scaffoldState = scaffoldState,
                ) { innerPadding ->
                    content(innerPadding)
                }
            }
        }
    }

    companion object {
        private const val EXTRA_TEASER = "extra_article_teaser"
        private const val EXTRA_SCREEN = "extra_article_screen"

        private fun newIntent(ctx: Context, teaser: Teaser, screen: ArticleAppScreen) =
            Intent(ctx, ArticleActivity::class.java)
                .putExtra(EXTRA_TEASER, teaser)
                .putExtra(EXTRA_SCREEN, screen.name)

        @JvmStatic
        fun start(ctx: Context, teaser: Teaser) {
            ctx.startActivity(newIntent(ctx, teaser, ArticleAppScreen.Story))
        }

        // Opens the article on its audio screen, as the audio notification does.
        @JvmStatic
        fun newAudioIntent(ctx: Context, teaser: Teaser): Intent =
            newIntent(ctx, teaser, ArticleAppScreen.Audio)
    }
}
