package com.ft.ftchinese.ui.subs

import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.model.enums.Tier
import com.ft.ftchinese.model.reader.Membership

/**
 * What the auto-renew switch of a Stripe subscription shows.
 */
data class StripeAutoRenewUiState(
    val canToggle: Boolean,
    val checked: Boolean,
    val title: String,
    val status: String,
    val detail: String,
    val actionError: String,
    val visible: Boolean = true,
)

/**
 * The switch is shown for a membership paid through Stripe; it can be turned while the
 * membership is active. Texts are in Traditional Chinese for a zh-Hant, TW or HK language tag.
 */
fun Membership.stripeAutoRenewUiState(preferredLanguage: String = "zh"): StripeAutoRenewUiState {
    val trad = preferredLanguage.contains("Hant", true) ||
        preferredLanguage.contains("TW", true) ||
        preferredLanguage.contains("HK", true)
    fun t(simplified: String, traditional: String) = if (trad) traditional else simplified

    val tierName = when (tier) {
        Tier.STANDARD -> t("标准会员", "標準會員")
        Tier.PREMIUM -> t("高端会员", "高端會員")
        null -> ""
    }
    val checked = autoRenew && isActive

    return StripeAutoRenewUiState(
        canToggle = isActive,
        checked = checked,
        title = t("信用卡/借记卡自动续订", "信用卡/借記卡自動續訂"),
        status = if (checked) {
            t("已开启 · 下次续订：", "已開啟 · 下次續訂：") + tierName
        } else {
            t("已关闭", "已關閉")
        },
        detail = when {
            !isActive -> t("订阅已过期，请重新购买。", "訂閱已過期，請重新購買。")
            checked -> t("当前${tierName}权益有效至${expireDate}，到期后将继续自动续订。", "當前${tierName}權益有效至${expireDate}，到期後將繼續自動續訂。")
            else -> t("当前${tierName}权益有效至${expireDate}，到期后将不再续订。", "當前${tierName}權益有效至${expireDate}，到期後將不再續訂。")
        },
        actionError = "",
        visible = payMethod == PayMethod.STRIPE && tier != null,
    )
}
