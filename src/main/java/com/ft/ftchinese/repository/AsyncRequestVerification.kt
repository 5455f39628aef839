/*
 * Forwards ftcId to AccountRepo.requestVerification and returns the Boolean it reports.
 */
package com.ft.ftchinese.repository

fun asyncRequestVerification(ftcId: String): Boolean {
    return AccountRepo.requestVerification(ftcId)
}
