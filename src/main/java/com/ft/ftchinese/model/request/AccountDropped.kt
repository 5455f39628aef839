/*
 * Enumerates two outcomes, Success and SubsExists, with no attached data.
 */
package com.ft.ftchinese.model.request

enum class AccountDropped {
    Success,
    SubsExists,
}
