package com.ft.ftchinese.store

import kotlinx.serialization.Serializable

/**
 * A follow or unfollow made on the device that the account's server preferences have not taken
 * yet; PreferenceRepository.syncPendingFollowChanges sends it.
 */
@Serializable
data class PendingPreferenceFollow(
    val accountId: String,
    val type: String,
    val key: String,
    val display: String,
    val follow: Boolean,
)
