/*
 * Loads the address for ftcId through AccountRepo.loadAddress and returns its result, null
 * included.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.reader.Address

fun asyncLoadAddress(ftcId: String): Address? {
    return AccountRepo.loadAddress(ftcId)
}
