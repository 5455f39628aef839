package com.ft.ftchinese.viewmodel

/**
 * Private to this file, so other files can declare their own TAG without a clash.
 */
private const val TAG = "UserViewModel"
