package com.ft.ftchinese.model.reader

import com.ft.ftchinese.model.enums.Cycle
import com.ft.ftchinese.model.enums.PayMethod
import com.ft.ftchinese.model.enums.Tier
import com.ft.ftchinese.model.serializer.DateAsStringSerializer
import kotlinx.serialization.Serializable
import org.threeten.bp.LocalDate

@Serializable
data class Membership(
    val tier: Tier? = null,
    val cycle: Cycle? = null,
    @Serializable(with = DateAsStringSerializer::class)
    val expireDate: LocalDate? = null,
    val payMethod: PayMethod? = null,
    val autoRenewOffset: Int = 0,
    val reserved: Int = 0,
    val vip: Boolean = false,
    // A Stripe subscription renews at the period's end.
    val autoRenew: Boolean = false,
) {
    // Active through the expiration day itself.
    val isActive: Boolean
        get() = tier != null && expireDate != null && !expireDate.isBefore(LocalDate.now())

    // The privilege the web pages are rendered for.
    val webPrivilegeTier: String
        get() = when {
            vip -> "vip"
            isActive -> tier.toString()
            else -> "free"
        }

    // Permission bits of the reader, tested by Permission.grant.
    val permissionBits: Int
        get() = when {
            vip || (isActive && tier == Tier.PREMIUM) -> Permission.FREE.id or Permission.STANDARD.id or Permission.PREMIUM.id
            isActive && tier == Tier.STANDARD -> Permission.FREE.id or Permission.STANDARD.id
            else -> Permission.FREE.id
        }
}
