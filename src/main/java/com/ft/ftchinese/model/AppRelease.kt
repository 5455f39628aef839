package com.ft.ftchinese.model

import kotlinx.serialization.Serializable

/**
 * The latest Android build the server offers: versionCode orders releases, apkUrl is where the
 * package is downloaded from.
 */
@Serializable
data class AppRelease(
    val versionName: String,
    val versionCode: Long,
    val body: String? = null,
    val apkUrl: String,
    val createdAt: String? = null,
)
