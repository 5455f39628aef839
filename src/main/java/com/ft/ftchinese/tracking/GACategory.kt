package com.ft.ftchinese.tracking

/**
 * Category name to follow for Google Analytics
 */
object GACategory {
    /**
     * Each value is the literal category string, so keep it unchanged.
     */
    const val APP_LAUNCH = "Android App Launch"
    const val SUBSCRIPTION = "Android Privileges"
    const val LAUNCH_AD = "Android Launch Ad"
    const val WxMini = "WXMiniProgram"
}
