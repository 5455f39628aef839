/*
 * Shows the checkout title: the given tier's label, produced by FormatHelper.getTier from the
 * current Android context, centred across the full width in h5 type with a small gap below.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import com.ft.ftchinese.model.enums.Tier
import com.ft.ftchinese.ui.formatter.FormatHelper
import com.ft.ftchinese.ui.theme.Dimens

@Composable
fun CheckoutHeader(tier: Tier) {
    // Taken from the composition because FormatHelper.getTier needs an Android Context to produce
    // the label.
    val ctx = LocalContext.current

    Text(
        text = FormatHelper.getTier(ctx, tier),
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = Dimens.dp8),
        style = MaterialTheme.typography.h5,
        textAlign = TextAlign.Center
    )
}
