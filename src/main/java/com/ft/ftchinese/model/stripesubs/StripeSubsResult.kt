/*
 * Pairs a Stripe subscription with a reader membership as one serializable value.
 */
package com.ft.ftchinese.model.stripesubs

import com.ft.ftchinese.model.reader.Membership
import kotlinx.serialization.Serializable

@Serializable
data class StripeSubsResult(
    val subs: StripeSubs,
    val membership: Membership,
)
