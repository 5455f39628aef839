/*
 * Hands the given account to AccountRepo.refresh and returns the Account it gives back, which may
 * be null.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.reader.Account

fun asyncRefreshAccount(account: Account): Account? {
    return AccountRepo.refresh(account)
}
