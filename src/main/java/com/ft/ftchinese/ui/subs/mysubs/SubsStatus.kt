/*
 * Turns a Membership into what the member screen lists: a product name, a reminder when the
 * membership has expired, and ordered label/value rows, which SubsStatusCard renders in a card.
 * newInstance checks VIP first, then whether a tier and an expiry date exist, and only then builds
 * rows for the source, renewal cycle, Stripe auto-renewal and date.
 */
package com.ft.ftchinese.ui.subs.mysubs

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ft.ftchinese.R
import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.model.reader.Membership
import com.ft.ftchinese.ui.formatter.FormatHelper
import com.ft.ftchinese.ui.subs.ftcpay.PaymentBrandRes
import com.ft.ftchinese.ui.theme.Dimens
import com.ft.ftchinese.ui.theme.OColor

/**
 * The membership as the member screen lists it: the product, a reminder when it has expired,
 * and label/value rows.
 */
data class SubsStatus(
    val productName: String,
    val reminder: String?,
    val details: List<Pair<String, String>>,
) {
    companion object {
        fun newInstance(ctx: Context, m: Membership): SubsStatus {
            val tier = m.tier
            // VIP is checked first, so a VIP membership shows only the VIP name, with no rows and
            // no reminder, even if it also has a tier.
            if (m.vip) {
                return SubsStatus(ctx.getString(R.string.tier_vip), null, listOf())
            }
            // A missing tier or a missing expiry date both count as not subscribed yet.
            if (tier == null || m.expireDate == null) {
                return SubsStatus(ctx.getString(R.string.not_subscribed_yet), null, listOf())
            }

            val rows = mutableListOf<Pair<String, String>>()
            // The source row appears only when a pay method is set.
            m.payMethod?.let { method ->
                PaymentBrandRes.of(method)?.let {
                    rows.add(ctx.getString(R.string.label_subs_source) to ctx.getString(it.stringId))
                }
            }
            m.cycle?.let {
                rows.add(ctx.getString(R.string.label_renew_cycle) to FormatHelper.getCycle(ctx, it))
            }
            // The auto-renew row appears only for Stripe memberships.
            if (m.payMethod == PayMethod.STRIPE) {
                rows.add(ctx.getString(R.string.label_auto_renew) to ctx.getString(if (m.autoRenew) R.string.auto_renew_on else R.string.auto_renew_off))
            }
            // The date row is always added last. Only a Stripe membership with auto-renew on
            // labels it as the next renewal date; any other membership, even an active one, uses
            // the expired-on label.
            rows.add(
                ctx.getString(if (m.payMethod == PayMethod.STRIPE && m.autoRenew) R.string.label_next_renew_date else R.string.member_expired_on)
                    to m.expireDate.toString()
            )

            return SubsStatus(
                productName = FormatHelper.getTier(ctx, tier),
                reminder = if (m.isActive) null else ctx.getString(R.string.member_has_expired),
                details = rows,
            )
        }
    }
}

@Composable
fun SubsStatusCard(status: SubsStatus) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(Dimens.dp16),
            verticalArrangement = Arrangement.spacedBy(Dimens.dp8),
        ) {
            Text(text = status.productName, style = MaterialTheme.typography.h6)
            status.reminder?.let {
                Text(text = it, color = OColor.claret)
            }
            // Rows are drawn in the order newInstance added them, each with its label on the left
            // and its value on the right.
            status.details.forEach { (label, value) ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(text = label)
                    Text(text = value)
                }
            }
        }
    }
}
