/*
 * Forwards ftcId and the mobile form value to AccountRepo.updateMobile and returns the resulting
 * BaseAccount, which may be null.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.reader.BaseAccount
import com.ft.ftchinese.model.request.MobileFormValue

fun asyncUpdateMobile(
    ftcId: String,
    params: MobileFormValue,
): BaseAccount? {
    return AccountRepo.updateMobile(
            ftcId,
            params
    )
}
