/*
 * Lays out the release page as one scrolling column: the app name and installed version, a
 * divider, the caller's menu, another divider, then the caller's release content. The small
 * content builders return composable lambdas that draw only when invoked, so they can be handed to
 * slots.
 */
package com.ft.ftchinese.ui.settings.release

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.components.BodyText2
import com.ft.ftchinese.ui.components.Heading2
import com.ft.ftchinese.ui.theme.Dimens

// The app's name beside the release icon.
internal fun appNameHeadingContent(): @Composable RowScope.() -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_new_releases_claret_24dp),
        contentDescription = null,
        tint = Color.Unspecified,
    )
    Heading2(stringResource(id = R.string.app_name))
}

// The installed version.
internal fun installedVersionContent(): @Composable () -> Unit = {
    val info = installedVersion(LocalContext.current)
    BodyText2(stringResource(id = R.string.current_version, info.versionName.orEmpty()))
}

/**
 * Wraps a plain Divider as a composable lambda.
 */
internal fun dividerContent(): @Composable () -> Unit = {
    Divider()
}

/**
 * The installed version on top, then the menu, then what releaseContent shows of a newer release.
 */
@Composable
fun ReleaseScreen(
    menu: @Composable () -> Unit,
    releaseContent: @Composable () -> Unit = noReleaseContent,
) {
    // The whole page scrolls as one, so long release notes can be read in full.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        // Only the heading block gets the 16dp padding here; the menu and the release content are
        // placed without padding from this screen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.dp16),
            verticalArrangement = Arrangement.spacedBy(Dimens.dp8),
        ) {
            // appNameHeading fills the row, with its pieces centred vertically and spaced 8dp
            // apart.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.dp8),
                content = appNameHeading,
            )
            installedVersionText()
        }
        sectionDivider()
        menu()
        sectionDivider()
        // Without a releaseContent argument, noReleaseContent is shown.
        releaseContent()
    }
}
