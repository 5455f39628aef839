/*
 * Builds the scrollable membership page from a Membership. SubsStatus turns the membership into
 * the status card's content. Membership.subsOptionVisibility, given the app language's server tag,
 * decides the option rows shown by SubsOptions. Row clicks and Stripe auto-renew toggles go
 * straight to the caller's callbacks, and a pull-down hint sits above everything with the
 * subscription rules text at the bottom.
 */
package com.ft.ftchinese.ui.subs.member

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.ft.ftchinese.model.enums.Cycle
import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.model.enums.Tier
import com.ft.ftchinese.model.reader.Membership
import com.ft.ftchinese.store.AppLanguageManager
import com.ft.ftchinese.ui.components.SubsRuleContent
import com.ft.ftchinese.ui.subs.mysubs.SubsStatus
import com.ft.ftchinese.ui.subs.mysubs.SubsStatusCard
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.theme.OColor
import org.threeten.bp.LocalDate

@Composable
fun MemberScreen(
    member: Membership,
    onStripeAutoRenewChange: (Boolean) -> Unit,
    onSubsOption: (SubsOptionRow) -> Unit,
) {
    // Both SubsStatus and AppLanguageManager read from the Android context here.
    val ctx = LocalContext.current

    val status = SubsStatus.newInstance(ctx, member)
    // The same serverTag is passed both to subsOptionVisibility and to SubsOptions, so the row set
    // and its labels use one language.
    val locale = AppLanguageManager.current(ctx).serverTag
    val option = member.subsOptionVisibility(
        preferredLanguage = locale
    )

    // verticalScroll lets long content such as the rules text scroll inside the column.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(Dimens.dp8),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A centered gray hint prompting the user to pull down to refresh.
        Text(
            text = "下拉刷新",
            modifier = Modifier.fillMaxWidth(),
            fontSize = 14.sp,
            color = OColor.black60,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(Dimens.dp8))

        SubsStatusCard(
            status = status,
        )

        Spacer(modifier = Modifier.height(Dimens.dp8))

        // Only option.uiState is passed on; the rows shown depend on what subsOptionVisibility
        // returned.
        SubsOptions(
            state = option.uiState,
            preferredLanguage = locale,
            onStripeAutoRenewChange = onStripeAutoRenewChange,
            onClickRow = onSubsOption,
        )

        Spacer(modifier = Modifier.height(Dimens.dp16))


        // SubsRuleContent takes no arguments, so the rules text is the same for every membership.
        SubsRuleContent()
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewMemberScreen() {
    // The preview uses a sample Alipay yearly standard membership that expires today, with
    // callbacks that do nothing.
    MemberScreen(
        member = Membership(
            tier = Tier.STANDARD,
            cycle = Cycle.YEAR,
            expireDate = LocalDate.now(),
            payMethod = PayMethod.ALIPAY,
            autoRenewOffset = 30,
            reserved = 20,
        ),
        onStripeAutoRenewChange = { _ ->

        },
        onSubsOption = { _ ->

        },
    )
}
