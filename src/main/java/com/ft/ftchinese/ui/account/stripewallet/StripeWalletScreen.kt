/*
 * Renders the Stripe wallet page from state the caller passes in: the saved card, if there is one,
 * and an entry for adding a card. User actions go back out only through the onSetDefault and
 * onAddCard callbacks. While loading is true, both buttons are disabled. A separate confirmation
 * dialog hands its dismiss and confirm actions straight through to SimpleDialog.
 */
package com.ft.ftchinese.ui.account.stripewallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.ft.ftchinese.R
import com.ft.ftchinese.model.stripesubs.StripePaymentCard
import com.ft.ftchinese.model.stripesubs.StripePaymentMethod
import com.ft.ftchinese.ui.components.BankCard
import com.ft.ftchinese.ui.components.PlainTextButton
import com.ft.ftchinese.ui.components.SimpleDialog
import com.ft.ftchinese.ui.components.AddBankCard
import com.ft.ftchinese.ui.theme.Dimens

import java.util.Locale

@Composable
fun StripeWalletScreen(
    loading: Boolean,
    paymentMethod: StripePaymentMethod?,
    isDefault: Boolean,
    onSetDefault: (StripePaymentMethod) -> Unit,
    onAddCard: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.dp8),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With a null payment method, the card, its button and the spacer are all skipped, so only
        // the add-card entry shows.
        paymentMethod?.let {
            val card = it.card

            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // Capitalises only the first letter using the device's default locale, so "visa"
                // becomes "Visa". An already uppercase first letter is kept as is.
                val brand = card.brand.replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(Locale.getDefault())
                    else it.toString()
                }

                BankCard(
                    brand = brand,
                    last4 = card.last4,
                    expYear = card.expYear,
                    expMonth = card.expMonth,
                )

                // The Box lets this button overlay the card's top-right corner. Inside onClick,
                // `it` is the payment method from the outer let, not the character from
                // replaceFirstChar.
                if (!isDefault) {
                    PlainTextButton(
                        modifier = Modifier.align(Alignment.TopEnd),
                        onClick = { onSetDefault(it) },
                        enabled = !loading,
                        text = stringResource(id = R.string.set_default_payment_method)
                    )
                }
            }

            // The spacer separates the card from the add-card entry, so it is needed only when a
            // card is shown.
            Spacer(modifier = Modifier.height(Dimens.dp8))
        }

        // Always shown, with or without a saved card.
        AddBankCard(
            enabled = !loading,
            onClick = onAddCard
        )
    }
}

@Composable
fun AlertModifySubsPaymentMethod(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // The title, body and confirm label come from string resources, and both callbacks are passed
    // through unchanged.
    SimpleDialog(
        title = stringResource(id = R.string.title_change_default_payment_method),
        text = stringResource(id = R.string.body_change_default_payment_method),
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        confirmText = stringResource(id = R.string.confirm_change_payment_method),
    )
}

@Preview
@Composable
fun PreviewStripeWalletScreen() {
    // Sample data with isDefault false, so the preview also shows the set-default button.
    StripeWalletScreen(
        loading = false,
        paymentMethod = StripePaymentMethod(
            id = "test-id",
            created = "test-id",
            card = StripePaymentCard(
                brand = "visa",
                country = "",
                expMonth = 10,
                expYear = 2025,
                last4 = "4242"
            )
        ),
        isDefault = false,
        onSetDefault = {},
        onAddCard = {},
    )
}
