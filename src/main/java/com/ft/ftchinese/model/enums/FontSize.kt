package com.ft.ftchinese.model.enums

import androidx.annotation.StringRes
import com.ft.ftchinese.R

/**
 * Article text sizes; size is in sp and key is what the settings store keeps.
 */
enum class FontSize(val key: String, @StringRes val stringId: Int, val size: Int) {
    Smallest("smallest", R.string.font_size_smallest, 14),
    Smaller("smaller", R.string.font_size_smaller, 16),
    Normal("normal", R.string.font_size_normal, 18),
    Bigger("bigger", R.string.font_size_bigger, 20),
    Biggest("biggest", R.string.font_size_biggest, 22);

    companion object {
        fun fromKey(key: String?): FontSize? = values().find { it.key == key }
    }
}
