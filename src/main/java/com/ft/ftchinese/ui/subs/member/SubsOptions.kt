/*
 * Renders a card of subscription options: a row that always opens the paywall and, when an
 * auto-renew state is given, a second row with that state's title, status and detail beside a
 * switch. Row taps reach onClickRow as GoToPaywall, and switch toggles pass the new value to
 * onStripeAutoRenewChange. The caller owns the state.
 */
package com.ft.ftchinese.ui.subs.member

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.ft.ftchinese.ui.components.ClickableRow
import com.ft.ftchinese.ui.subs.StripeAutoRenewUiState
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.theme.OColors

/**
 * The language tag is matched as a case-insensitive substring. So "zh-hk" and "zh-Hant-TW" give
 * traditional labels, while the default "zh", "zh-CN" or "en" give simplified ones.
 */
@Composable
fun SubsOptions(
    state: StripeAutoRenewUiState?,
    preferredLanguage: String = "zh",
    onStripeAutoRenewChange: (Boolean) -> Unit,
    onClickRow: (SubsOptionRow) -> Unit
) {
    // Traditional Chinese locales: zh-Hant, zh-TW, zh-HK.
    val isTraditional = preferredLanguage.contains("Hant", true) ||
        preferredLanguage.contains("TW", true) ||
        preferredLanguage.contains("HK", true)
    Card {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            ClickableRow(
                onClick = {
                    onClickRow(SubsOptionRow.GoToPaywall)
                },
                contentPadding = PaddingValues(Dimens.dp8),
                endIcon = {
                    Icon(
                        imageVector = Icons.Default.KeyboardArrowRight,
                        contentDescription = null
                    )
                }
            ) {
                // The wording depends only on whether state is null. Without a state, the card
                // offers just buying; with one, it also offers changing plan.
                Text(
                    if (state == null) {
                        if (isTraditional) "購買訂閱" else "购买订阅"
                    } else {
                        if (isTraditional) "購買訂閱或更改方案" else "购买订阅或更改方案"
                    }
                )
            }

            // A null state leaves a single-row card with no divider and no switch.
            if (state != null) {
                Divider(startIndent = Dimens.dp8)

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(Dimens.dp8),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the text the width left after the switch, which keeps the
                    // switch at the row's end.
                    Column(
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(state.title)
                        Text(
                            text = state.status,
                            color = OColors.black50Default
                        )
                        Text(
                            text = state.detail,
                            color = OColors.black50Default
                        )
                    }

                    // The switch shows state.checked and moves only when the caller supplies a new
                    // state.
                    Switch(
                        checked = state.checked,
                        onCheckedChange = onStripeAutoRenewChange
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun PreviewSubsOptions() {
    // Uses a non-null, checked state with the default "zh", so both rows show with simplified
    // labels and the switch on.
    SubsOptions(
        state = StripeAutoRenewUiState(
            canToggle = true,
            checked = true,
            title = "信用卡/借记卡自动续订",
            status = "已开启 · 下次续订：高端会员",
            detail = "当前高端会员权益有效至2027-05-15，到期后将继续自动续订。",
            actionError = ""
        ),
        onStripeAutoRenewChange = {},
        onClickRow = {}
    )
}
