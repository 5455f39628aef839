/*
 * Sorts a reader into one of five display states from their account's membership; NotLoggedIn
 * comes only from a missing account or membership.
 */
package com.ft.ftchinese.model.reader

import com.ft.ftchinese.model.enums.Tier

enum class MemberStatus {
    NotLoggedIn,
    Free,
    ActiveStandard,
    ActivePremium,
    Vip;

    companion object {
        fun of(account: Account?): MemberStatus {
            val m = account?.membership ?: return NotLoggedIn
            // Vip outranks tier, and an expired or tierless membership falls to Free.
            return when {
                m.vip -> Vip
                m.isActive && m.tier == Tier.PREMIUM -> ActivePremium
                m.isActive && m.tier == Tier.STANDARD -> ActiveStandard
                else -> Free
            }
        }
    }
}
