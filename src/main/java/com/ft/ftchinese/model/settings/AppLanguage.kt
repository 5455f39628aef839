package com.ft.ftchinese.model.settings

import androidx.annotation.StringRes
import com.ft.ftchinese.R

/**
 * The Chinese variant the app is shown in; serverTag is how the API names it.
 */
enum class AppLanguage(@StringRes val labelId: Int, val serverTag: String) {
    SIMPLIFIED(R.string.app_language_simplified, "zh-CN"),
    TRADITIONAL_HK(R.string.app_language_traditional_hong_kong, "zh-HK"),
    TRADITIONAL_TW(R.string.app_language_traditional_taiwan, "zh-TW");

    companion object {
        fun fromServerTag(tag: String?): AppLanguage? = values().find { it.serverTag.equals(tag, ignoreCase = true) }
    }
}
