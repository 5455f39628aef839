/*
 * Builds the app's main screen: a Scaffold whose top and bottom bars follow the current navigation
 * route, wrapping a NavHost with the four channel pagers, My FT with its sub-screens, and search.
 * On first composition it records an app-open event and checks whether the Wechat session has
 * expired; if so, it shows a re-login dialog. Each navigation change recomposes the screen, and
 * the new route is mapped to a MainNavScreen that decides which bars appear. Bottom-bar taps reset
 * the back stack to the start destination and keep each tab's state, while My FT and search push
 * screens on top. The observed account decides who may open the chat bot and whether to ask for
 * notification permission.
 */
package com.ft.ftchinese.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.ft.ftchinese.R
import com.ft.ftchinese.model.content.TabPages
import com.ft.ftchinese.model.reader.MemberStatus
import com.ft.ftchinese.ui.auth.ForcedLogoutHandler
import com.ft.ftchinese.ui.components.SimpleDialog
import com.ft.ftchinese.ui.components.launchWxLogin
import com.ft.ftchinese.ui.main.home.ChannelPagerScreen
import com.ft.ftchinese.ui.main.home.MainBottomBar
import com.ft.ftchinese.ui.main.home.MainNavScreen
import com.ft.ftchinese.ui.main.home.MainToolBar
import com.ft.ftchinese.ui.main.myft.MyFtActivityScreen
import com.ft.ftchinese.ui.main.myft.ReadArticleActivityScreen
import com.ft.ftchinese.ui.main.myft.StarredArticleActivityScreen
import com.ft.ftchinese.ui.main.myft.TopicsActivityScreen
import com.ft.ftchinese.ui.main.search.SearchActivityScreen
import com.ft.ftchinese.ui.theme.OTheme
import com.ft.ftchinese.ui.util.ShareUtils
import com.ft.ftchinese.ui.webpage.ChatBotActivity
import com.ft.ftchinese.viewmodel.UserViewModel

/**
 * Composable root that shares one UserViewModel, ScaffoldState and NavController with every hosted
 * screen, so snackbars and account data are the same across routes.
 */
@Composable
fun MainApp(
    userViewModel: UserViewModel
) {
    val context = LocalContext.current

    val scaffoldState = rememberScaffoldState()

    val navController = rememberNavController()

    // This is State, so every navigation recomposes MainApp and the bars are re-derived. Before
    // the graph is set the entry is null, and fromRoute then receives null.
    val backStackEntry by navController.currentBackStackEntryAsState()

    // Navigation screen.
    val topBarScreen = MainNavScreen.fromRoute(backStackEntry?.destination?.route)

    // Keyed to the same scaffoldState the Scaffold uses; here it only serves the analytics calls
    // for app open and channel selection.
    val appState = rememberMainAppState(scaffoldState)

    // Destructuring MutableState gives the current value and its setter. Reading the value during
    // composition means any call to the setter recomposes and shows or hides the dialog.
    val (wxReAuth, setWxReAuth) = remember { mutableStateOf(false) }
    val (showChatPrivilegeDialog, setShowChatPrivilegeDialog) = remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once each time MainApp enters composition, not on recomposition;
    // a session that expires later in the same composition raises no dialog.
    LaunchedEffect(Unit) {
        appState.trackAppOpened()

        if (userViewModel.isWxSessionExpired()) {
            setWxReAuth(true)
        }
    }

    // Ask the user to log in with Wechat again when the session expired.
    if (wxReAuth) {
        // Confirm starts the Wechat login and then clears the flag; dismiss only clears it, so the
        // prompt does not return until MainApp is composed again.
        SimpleDialog(
            title = stringResource(R.string.login_expired),
            text = stringResource(R.string.wx_session_expired),
            onConfirm = {
                launchWxLogin(ShareUtils.createWxApi(context), context)
                setWxReAuth(false)
            },
            onDismiss = remember(setWxReAuth) {
                {
                    // Wrapped in remember keyed on the setter, so the same lambda instance is
                    // passed on each recomposition.
                    setWxReAuth(false)
                }
            }
        )
    }

    // Raised by the toolbar's chat bot action when the account is not a paying member; both
    // buttons only close it.
    if (showChatPrivilegeDialog) {
        SimpleDialog(
            title = stringResource(R.string.dialog_title_notice),
            text = stringResource(R.string.chat_subscriber_only),
            onConfirm = remember(setShowChatPrivilegeDialog) {
                {
                    setShowChatPrivilegeDialog(false)
                }
            },
            onDismiss = remember(setShowChatPrivilegeDialog) {
                {
                    setShowChatPrivilegeDialog(false)
                }
            },
            dismissText = null
        )
    }

    // Handle logout
    ForcedLogoutHandler(
        userViewModel = userViewModel
    )

    // Prompt for notification permission when a user is logged in.
    val account by userViewModel.accountLiveData.observeAsState()

    // True only when an account is loaded and its id is not blank; a null account or an empty id
    // gives false.
    NotificationPermissionPromptOnLaunch(
        account?.id?.isNotBlank() == true
    )

    // Modifiers apply in order: the primary colour fills the whole area first, then
    // systemBarsPadding insets the content, so the colour shows behind the status and navigation
    // bars.
    OTheme {
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colors.primary)
                .systemBarsPadding(),
            scaffoldState = scaffoldState,
            topBar = {
                if (topBarScreen.showTopBar) {
                    MainToolBar(
                        currentScreen = topBarScreen,
                        onLaunchChatBot = {
                            when (MemberStatus.of(account)) {
                                // Only these three statuses open the chat bot; every other value
                                // from MemberStatus.of, whatever the account, shows the
                                // subscriber-only dialog.
                                MemberStatus.ActiveStandard,
                                MemberStatus.ActivePremium,
                                MemberStatus.Vip -> {
                                    ChatBotActivity.start(context)
                                }
                                else -> {
                                    setShowChatPrivilegeDialog(true)
                                }
                            }
                        },
                        onSearch = {
                            navController.navigateToSearch()
                        },
                        onPopBack = {
                            navController.popBackStack()
                        }
                    )
                }
            },
            bottomBar = {
                if (topBarScreen.showBottomBar) {
                    // Example: on News, tapping English gives the stack News, English. Tapping
                    // Video then pops English, saving its state, and pushes Video, giving News,
                    // Video. Tapping English again restores its saved pager state rather than
                    // creating it anew.
                    MainBottomBar(
                        currentScreen = topBarScreen,
                        onNavigateTo = { screen ->
                            navController.navigate(screen.route) {
                                // Pop up to the start destination of the graph to
                                // avoid building up a large stack of destinations
                                // on the back stack as users select items
                                popUpTo(navController.graph.findStartDestination().id) {
                                    saveState = true
                                }
                                // Avoid multiple copies of the same destination when
                                // reselecting the same item
                                launchSingleTop = true
                                // Restore state when reselecting a previously selected item
                                restoreState = true
                            }
                        }
                    )
                }
            },
        ) {

            // Padding from the Scaffold keeps content clear of the bars. News is both the start
            // destination and the target that bottom-bar navigation pops back to.
            NavHost(
                navController = navController,
                startDestination = MainNavScreen.News.route,
                modifier = Modifier.padding(it),
            ) {
                // The four channel routes differ only in the TabPages list they pass; each tab
                // selection reports the tab's title for tracking.
                composable(route = MainNavScreen.News.route) {
                    ChannelPagerScreen(
                        userViewModel = userViewModel,
                        scaffoldState = scaffoldState,
                        channelSources = TabPages.newsPages,
                        onTabSelected = {
                            appState.trackChannelSelected(it.title)
                        }
                    )
                }

                composable(route = MainNavScreen.English.route) {
                    ChannelPagerScreen(
                        userViewModel = userViewModel,
                        scaffoldState = scaffoldState,
                        channelSources = TabPages.englishPages,
                        onTabSelected = {
                            appState.trackChannelSelected(it.title)
                        }
                    )
                }

                composable(route = MainNavScreen.FtAcademy.route) {
                    ChannelPagerScreen(
                        userViewModel = userViewModel,
                        scaffoldState = scaffoldState,
                        channelSources = TabPages.ftaPages,
                        onTabSelected = {
                            appState.trackChannelSelected(it.title)
                        }
                    )
                }

                composable(route = MainNavScreen.Video.route) {
                    ChannelPagerScreen(
                        userViewModel = userViewModel,
                        scaffoldState = scaffoldState,
                        channelSources = TabPages.videoPages,
                        onTabSelected = {
                            appState.trackChannelSelected(it.title)
                        }
                    )
                }

                // onNavigate takes a screen and pushes its route on top of My FT without popping.
                // Back then returns here.
                composable(route = MainNavScreen.MyFt.route) {
                    MyFtActivityScreen(
                        model = userViewModel,
                        onNavigate = {
                            navController.navigate(it.route)
                        }
                    )
                }

                // Reached from the toolbar's search action; back pops this entry and returns to
                // the screen where search was opened.
                composable(route = MainNavScreen.Search.route) {
                    SearchActivityScreen(
                        scaffoldState = scaffoldState,
                        onBack = {
                            navController.popBackStack()
                        }
                    )
                }

                // This screen and the two after it are opened from My FT's onNavigate. They take
                // no back callback, so leaving them relies on system back or the toolbar's
                // onPopBack.
                composable(route = MainNavScreen.ReadArticles.route) {
                    ReadArticleActivityScreen(
                        scaffoldState = scaffoldState,
                    )
                }

                composable(route = MainNavScreen.StarredArticles.route) {
                    StarredArticleActivityScreen(
                        scaffoldState = scaffoldState,
                    )
                }

                composable(route = MainNavScreen.FollowedTopics.route) {
                    TopicsActivityScreen(
                        scaffoldState = scaffoldState,
                    )
                }
            }
        }
    }
}

/**
 * Pushes the search route on top of the current destination without popUpTo or launchSingleTop, so
 * each call adds a new entry to the back stack.
 */
private fun NavController.navigateToSearch() {
    this.navigate(MainNavScreen.Search.route)
}

/**
 * Overload chosen by its MainNavScreen parameter type; inside, screen.route resolves to the
 * navigate(String) method, so this function does not call itself.
 */
private fun NavController.navigate(screen: MainNavScreen) {
    this.navigate(screen.route)
}
