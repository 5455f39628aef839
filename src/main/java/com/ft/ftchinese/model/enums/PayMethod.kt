package com.ft.ftchinese.model.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PayMethod(val symbol: String) {
    @SerialName("alipay")
    ALIPAY("alipay"),
    @SerialName("wechat")
    WXPAY("wechat"),
    @SerialName("stripe")
    STRIPE("stripe");

    override fun toString(): String {
        return symbol
    }
}
