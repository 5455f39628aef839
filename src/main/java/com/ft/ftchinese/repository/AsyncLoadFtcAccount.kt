/*
 * Loads an Account by ftcId via AccountRepo.loadFtcAccount and returns its result, null included.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.reader.Account

fun asyncLoadFtcAccount(ftcId: String): Account? {
    return AccountRepo.loadFtcAccount(ftcId)
}
