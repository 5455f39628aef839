/*
 * Loads an Account by unionId via AccountRepo.loadWxAccount and returns its result, null included.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.reader.Account

fun asyncLoadWxAccount(unionId: String): Account? {
    return AccountRepo.loadWxAccount(unionId)
}
