/*
 * Maps each PayMethod to a logo and a display-name resource; SubsStatus uses the name for its
 * subscription-source row.
 */
package com.ft.ftchinese.ui.subs.ftcpay

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ft.ftchinese.R
import com.ft.ftchinese.model.enums.PayMethod

/**
 * The logo and name of a payment brand.
 */
data class PaymentBrandRes(
    @DrawableRes val drawableId: Int,
    @StringRes val stringId: Int,
) {
    companion object {
        /**
         * Every branch builds a value; the nullable type only makes callers handle the result with
         * ?.let.
         */
        fun of(method: PayMethod): PaymentBrandRes? = when (method) {
            PayMethod.ALIPAY -> PaymentBrandRes(R.drawable.alipay, R.string.pay_brand_ali)
            PayMethod.WXPAY -> PaymentBrandRes(R.drawable.wechat_pay, R.string.pay_brand_wechat)
            PayMethod.STRIPE -> PaymentBrandRes(R.drawable.stripe, R.string.pay_brand_stripe)
        }
    }
}
