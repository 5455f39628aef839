package com.ft.ftchinese.ui.subs.member

import com.ft.ftchinese.model.reader.Membership
import com.ft.ftchinese.ui.subs.StripeAutoRenewUiState
import com.ft.ftchinese.ui.subs.stripeAutoRenewUiState

/**
 * Determines whether "Manage Subscription" section should display in membership
 * page, and how it should display.
 *
 * Refer to [Membership.stripeAutoRenewUiState] for details.
 *
 * Returns a data class holding information that should display.
 */
fun Membership.subsOptionVisibility(preferredLanguage: String = "zh"): SubsOptionVisibility {
    val uiState = stripeAutoRenewUiState(preferredLanguage)

    return SubsOptionVisibility(
        visible = uiState.visible,
        checked = uiState.checked,
        uiState = if (uiState.visible) {
            uiState
        } else {
            null
        }
    )
}

/**
 * Whether the auto-renew part of the subscription options shows, and in which state.
 */
data class SubsOptionVisibility(
    val visible: Boolean,
    val checked: Boolean,
    val uiState: StripeAutoRenewUiState?,
)
