/*
 * Exception for a failed preference save, carrying its HTTP status.
 */
package com.ft.ftchinese.repository

class PreferenceSaveException(
    val httpStatus: Int,
) : Exception("Preference save failed (HTTP $httpStatus).")
