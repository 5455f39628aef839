/*
 * Holds a user's language and interest preferences as a data class, with interest limits
 * defaulting to 300 and custom interest limits to 5.
 */
package com.ft.ftchinese.repository

import kotlin.Pair

data class AccountPreferences(
    val userId: String,
    val revision: String?,
    val language: String?,
    val languageOptions: List<Pair<String, String>>,
    val interests: List<AccountInterest>,
    val customInterests: List<AccountInterest>,
    val interestLimit: Int = 300,
    val customInterestLimit: Int = 5,
)
