package com.ft.ftchinese.repository

/**
 * Both constants are private, so they are visible only within this file.
 */
private const val TAG = "SavedContentClient"
private const val SAVED_CONTENT_PAGE_LIMIT = 1000
