/*
 * Draws a single-choice list of payment methods in which the caller owns the selection.
 * PaymentsMethodsGroup emits one PayMethodItem per offered method and marks an item as selected
 * when it equals the selected value. Each item looks up its brand resources and shows nothing if
 * there are none. Tapping the row or its checkbox reports the method through onSelect. The
 * previews show enabled, disabled and grouped states.
 */
package com.ft.ftchinese.ui.subs.ftcpay

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.ui.components.BodyText0
import com.ft.ftchinese.ui.components.CheckVariant
import com.ft.ftchinese.ui.components.OCheckbox
import com.ft.ftchinese.ui.theme.Dimens

/**
 * Keeps no state of its own, so an item turns checked only when the caller passes the new method
 * back as selected. A null selected leaves every item unchecked. A true forbidden disables all
 * items at once.
 */
@Composable
fun PaymentMethodsGroup(
    selected: PayMethod?,
    forbidden: Boolean,
    onSelect: (PayMethod) -> Unit,
) {
    // selectableGroup lets accessibility services treat the rows as one set of mutually exclusive
    // options.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .selectableGroup(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This list sets the display order, and only these two methods are offered, whatever other
        // PayMethod values exist.
        listOf(PayMethod.ALIPAY, PayMethod.WXPAY).forEach {
            PayMethodItem(
                method = it,
                selected = it == selected,
                enabled = !forbidden,
                onSelect = onSelect
            )
        }
    }
}

/**
 * Clicking a row calls onSelect(method) even when that method is already selected, so the callback
 * must tolerate repeats.
 */
@Composable
fun PayMethodItem(
    method: PayMethod,
    selected: Boolean,
    enabled: Boolean,
    onSelect: (PayMethod) -> Unit,
) {
    // Methods without brand resources are not shown.
    val pm = PaymentBrandRes.of(method) ?: return

    // Because padding comes before selectable, the 8 dp margin lies outside the clickable area.
    Row(
        modifier = Modifier
            .padding(Dimens.dp8)
            .selectable(
                selected = selected,
                enabled = enabled,
                onClick = {
                    onSelect(method)
                }
            )
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(
            painter = painterResource(pm.drawableId),
            contentDescription = method.symbol,
            modifier = Modifier.size(24.dp),
            contentScale = ContentScale.Fit
        )
        val text = stringResource(pm.stringId)
        // When disabled, only the label is dimmed and the brand image keeps full opacity.
        val alpha = if (enabled) LocalContentAlpha.current else ContentAlpha.disabled
        BodyText0(
            modifier = Modifier
                .weight(1f)
                .padding(start = Dimens.dp16),
            text = text,
            color = LocalContentColor.current.copy(alpha = alpha)
        )
        // The checkbox repeats the row's handler, so a tap on either one selects the same method.
        OCheckbox(
            checked = selected,
            onCheckedChange = {
                onSelect(method)
            },
            enabled = enabled,
            variant = CheckVariant.Circle
        )
    }
}

/**
 * Shows WXPAY checked and enabled.
 */
@Composable
@Preview(showBackground = true)
fun PreviewPayMethodItem_Enabled() {
    PayMethodItem(
        method = PayMethod.WXPAY,
        selected = true,
        enabled = true,
        onSelect = {}
    )
}

/**
 * Shows WXPAY unchecked and disabled.
 */
@Composable
@Preview(showBackground = true)
fun PreviewPayMethodItem_Disabled() {
    PayMethodItem(
        method = PayMethod.WXPAY,
        selected = false,
        enabled = false,
        onSelect = {}
    )
}

/**
 * onSelect ignores clicks here, so ALIPAY stays selected in the preview.
 */
@Preview(showBackground = true)
@Composable
fun PreviewPaymentMethodGroup() {
    PaymentMethodsGroup(
        selected = PayMethod.ALIPAY,
        forbidden = false,
        onSelect = {}
    )
}
