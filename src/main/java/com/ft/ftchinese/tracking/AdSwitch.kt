/*
 * Immutable bundle of two ad tag arrays and a gray-release target string.
 */
package com.ft.ftchinese.tracking

data class AdSwitch(
    val forceNewAdTags: Array<String>,
    val forceOldAdTags: Array<String>,
    val grayReleaseTarget: String,
)
