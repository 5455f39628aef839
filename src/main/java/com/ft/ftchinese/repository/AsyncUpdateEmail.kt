/*
 * Forwards ftcId and the new email to AccountRepo.updateEmail and returns its BaseAccount, which
 * may be null.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.reader.BaseAccount

fun asyncUpdateEmail(ftcId: String, email: String): BaseAccount? {
    return AccountRepo.updateEmail(ftcId, email)
}
