/*
 * Renders a two-line list entry: a primary line in BodyText1 over a secondary line in BodyText2,
 * stacked top-aligned and start-aligned, with a preview showing sample text.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.ft.ftchinese.ui.theme.Dimens

@Composable
fun ListItemTwoLine(
    primary: String,
    secondary: String,
    modifier: Modifier = Modifier,
) {
    // fillMaxWidth comes first and the caller's modifier is chained after it with then, so the
    // caller's modifiers build on a full-width column.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BodyText1(text = primary)

        // Fixed Dimens.dp4 gap separating the two lines.
        Spacer(modifier = Modifier.height(Dimens.dp4))

        BodyText2(text = secondary)
    }
}

/**
 * Preview only, with placeholder strings and a drawn background.
 */
@Composable
@Preview(showBackground = true)
fun PreviewListItemTwoLine() {
    ListItemTwoLine(
        primary = "Primary",
        secondary = "Secondary",
    )
}
