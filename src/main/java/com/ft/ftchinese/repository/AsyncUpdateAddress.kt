/*
 * Sends ftcId and the new address to AccountRepo.updateAddress and returns the Address it yields,
 * which may be null.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.reader.Address

fun asyncUpdateAddress(
    ftcId: String,
    address: Address
): Address? {
    return AccountRepo.updateAddress(
            ftcId,
            address
    )
}
