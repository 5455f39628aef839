package com.ft.ftchinese.ui.settings.release

/**
 * File-private, so other files in this package can declare their own TAG without clashing.
 */
private const val TAG = "AppInstaller"
