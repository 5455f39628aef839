package com.ft.ftchinese.repository

private const val TAG = "SavedContentSync"

/**
 * Five minutes in seconds: 5 * 60 = 300.
 */
private const val ACCESS_TOKEN_REFRESH_SKEW_SECONDS = 5 * 60L
