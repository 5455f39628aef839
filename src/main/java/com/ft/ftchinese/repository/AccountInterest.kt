/*
 * Holds one interest entry as three plain strings, with value-based equality.
 */
package com.ft.ftchinese.repository

data class AccountInterest(
    val key: String,
    val display: String,
    val type: String,
)
