/*
 * Forwards ftcId and the SMS code params to AccountRepo.requestSMSCode and returns the Boolean it
 * reports.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.request.SMSCodeParams

fun asyncRequestSMSCode(
    ftcId: String,
    params: SMSCodeParams,
): Boolean {
    return AccountRepo.requestSMSCode(
            ftcId,
            params
    )
}
