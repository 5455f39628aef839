/*
 * Constant event name strings for ad impressions, views, clicks, skips, exposures and the paywall
 * source.
 */
package com.ft.ftchinese.tracking

object FtcEvent {
    const val AD_IMPRESSION = "ftc_ad_impression"
    const val AD_VIEWED = "ftc_ad_viewed"
    const val AD_CLICK = "ftc_ad_click"
    const val AD_SKIP = "ftc_ad_skip"
    const val AD_EXPOSURE = "ftc_ad_exposure"
    const val PAYWALL_FROM = "pay_wall_source"
}
