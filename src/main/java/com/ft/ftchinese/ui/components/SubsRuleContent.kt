/*
 * Shows each entry of a string array resource as its own body paragraph, in array order, in a
 * column spaced by Dimens.dp8; an empty array leaves an empty column.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringArrayResource
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.theme.Dimens

/**
 * The rules of a subscription, one paragraph each.
 */
@Composable
fun SubsRuleContent() {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.dp8)) {
        stringArrayResource(id = R.array.stripe_footnotes).forEach {
            BodyText2(text = it)
        }
    }
}
