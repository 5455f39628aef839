package com.ft.ftchinese.model.enums

import androidx.annotation.StringRes
import com.ft.ftchinese.R
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What a confirmed purchase did to the membership.
 */
@Serializable
enum class PurchaseAction(val symbol: String, @StringRes val stringRes: Int) {
    @SerialName("create")
    CREATE("create", R.string.subs_create),
    @SerialName("renew")
    RENEW("renew", R.string.subs_renew),
    @SerialName("upgrade")
    UPGRADE("upgrade", R.string.subs_upgrade),
    @SerialName("add_on")
    ADD_ON("add_on", R.string.subs_addon);

    override fun toString() = symbol

    companion object {
        fun fromString(s: String?) = values().find { it.symbol == s }
    }
}
