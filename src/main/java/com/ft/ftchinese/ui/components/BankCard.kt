/*
 * Provides two card pieces for the payment screens. BankCard shows a stored card read-only.
 * AddBankCard is a teal row with a plus icon and a right arrow, built on ClickableRow, so its
 * enabled flag decides whether taps reach onClick.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.theme.OColor

/**
 * A saved card: brand with the last four digits, then its expiry month and year.
 */
@Composable
fun BankCard(
    brand: String,
    last4: String,
    expYear: Int,
    expMonth: Int,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(Dimens.dp16)) {
            // The brand and last four digits fill a formatted string resource, in that order.
            Text(
                text = stringResource(R.string.card_brand_last4, brand, last4),
                style = MaterialTheme.typography.h6,
            )
            // %02d pads the month to two digits, while the year prints as given. For example,
            // month 3 and year 2027 give "03/2027".
            Text(
                text = "%02d/%d".format(expMonth, expYear),
                style = MaterialTheme.typography.body2,
                color = OColor.black60,
            )
        }
    }
}

/**
 * The entry that leads to adding or choosing a payment card.
 */
@Composable
fun AddBankCard(
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The content padding goes inside the clickable area. The text's start padding keeps it apart
    // from the plus icon.
    ClickableRow(
        onClick = onClick,
        enabled = enabled,
        contentPadding = PaddingValues(Dimens.dp16),
        startIcon = {
            Icon(
                painter = painterResource(id = R.drawable.ic_baseline_add_circle_outline_24),
                contentDescription = null,
                tint = OColor.teal,
            )
        },
        endIcon = {
            IconRightArrow()
        },
    ) {
        Text(
            text = stringResource(id = R.string.add_or_select_payment_method),
            modifier = Modifier.padding(start = Dimens.dp8),
            color = OColor.teal,
        )
    }
}
