package com.ft.ftchinese.ui.article

import android.app.Activity
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ft.ftchinese.ui.article.chl.onClickTeaser
import com.ft.ftchinese.ui.article.content.ArticleActivityScreen
import com.ft.ftchinese.ui.main.myft.followTag
import com.ft.ftchinese.ui.subs.SubsActivity
import com.ft.ftchinese.viewmodel.UserViewModel

// The id of the route being composed: NavHost provides each destination's entry as its owner.
@Composable
internal fun routeId(): String? =
    (LocalViewModelStoreOwner.current as? NavBackStackEntry)?.arguments?.getString("id")

@Composable
fun storyScreen(
    scaffoldState: ScaffoldState,
    navController: NavHostController,
    context: Context,
    onExit: () -> Unit,
) {
    val id = routeId() ?: return
    val userViewModel: UserViewModel = viewModel()
    // A purchase changes the account, which loads the story again.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            userViewModel.reloadAccount()
        }
    }

    ArticleActivityScreen(
        firstPage = id,
        scaffoldState = scaffoldState,
        onOpenMyFt = {},
        // A linked article opens in this host, so back returns to the one it was linked from.
        onLinkArticle = { teaser ->
            onClickTeaser({ navController.navigate("${ArticleAppScreen.Story.name}/$it") }, teaser)
        },
        onFollowTag = { followTag(context, userViewModel.account?.id, it) },
        onOpenPurchaseScreen = { SubsActivity.launch(launcher, context) },
        onOpenNotificationSetting = {},
        onOpenAudio = {
            navController.navigate("${ArticleAppScreen.Audio.name}/$id")
        },
        onOpenScreenshot = {
            navController.navigate("${ArticleAppScreen.Screenshot.name}/$it")
        },
        onBack = {
            // A linked article goes back to the one it was opened from.
            if (navController.previousBackStackEntry != null) {
                navController.popBackStack()
            } else {
                onExit()
            }
        },
        userViewModel = userViewModel,
    )
}
