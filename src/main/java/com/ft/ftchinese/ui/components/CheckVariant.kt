/*
 * Pairs each check style with two drawable resources, one for the selected state and one for the
 * unselected state.
 */
package com.ft.ftchinese.ui.components

import androidx.annotation.DrawableRes
import com.ft.ftchinese.R

enum class CheckVariant(@DrawableRes val selectedIcon: Int, @DrawableRes val unselectedIcon: Int) {
    Square(R.drawable.ic_baseline_check_box_24, R.drawable.ic_baseline_check_box_outline_blank_24),
    /**
     * Circle and Radio share the same unselected icon and differ only when selected.
     */
    Circle(R.drawable.ic_baseline_check_circle_24, R.drawable.ic_baseline_radio_button_unchecked_24),
    Radio(R.drawable.ic_baseline_radio_button_checked_24, R.drawable.ic_baseline_radio_button_unchecked_24)
}
