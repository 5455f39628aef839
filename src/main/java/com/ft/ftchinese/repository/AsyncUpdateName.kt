/*
 * Calls AccountRepo.updateUserName with ftcId and name and returns its BaseAccount, null included.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.reader.BaseAccount

fun asyncUpdateName(ftcId: String, name: String): BaseAccount? {
    return AccountRepo.updateUserName(ftcId, name)
}
