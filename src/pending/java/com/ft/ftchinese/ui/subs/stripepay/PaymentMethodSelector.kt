package com.ft.ftchinese.ui.subs.stripepay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.ft.ftchinese.model.stripesubs.StripePaymentCard
import com.ft.ftchinese.ui.components.AddBankCard
import com.ft.ftchinese.ui.components.BankCard
import com.ft.ftchinese.ui.theme.Dimens

@Composable
fun PaymentMethodSelector(
    card: StripePaymentCard?,
    clickable: Boolean,
    onClick: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With no saved card, only the add-card entry is shown. The spacer sits inside this
        // branch, so no gap appears above it.
        if (card != null) {
            BankCard(
                card.brand,
                card.last4,
                card.expYear,
                card.expMonth
            )

            Spacer(modifier = Modifier.height(Dimens.dp8))
        }

        // The add-card entry is always rendered, whether or not a card exists; clickable and
        // onClick are passed through unchanged.
        AddBankCard(
            enabled = clickable,
            onClick = onClick,
        )
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewPayMethodSelector() {
    PaymentMethodSelector(
        card = StripePaymentCard(
            brand = "Visa",
            country = "US",
            expMonth = 10,
            expYear = 2025,
            last4 = "4242"
        ),
        clickable = true
    ) {}
}
