/*
 * Passes ftcId and the email-and-password params to AccountRepo.deleteAccount and returns its
 * Boolean result.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.request.EmailPasswordParams

fun asyncDeleteAccount(
    ftcId: String,
    params: EmailPasswordParams,
): Boolean {
    return AccountRepo.deleteAccount(
            ftcId,
            params
    )
}
