/*
 * Names two screens, Splash and Terms, visible only inside this file.
 */
package com.ft.ftchinese.ui.main

private enum class Screens {
    Splash,
    Terms,
}
