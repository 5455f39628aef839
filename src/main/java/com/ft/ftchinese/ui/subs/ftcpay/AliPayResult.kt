/*
 * Pairs an Alipay payment intent with the key-value result map returned for it.
 */
package com.ft.ftchinese.ui.subs.ftcpay

import com.ft.ftchinese.model.ftcsubs.AliPayIntent

data class AliPayResult(
    val intent: AliPayIntent,
    val result: Map<String, String>,
)
