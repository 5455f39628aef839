/*
 * Passes the WxSession to AccountRepo.refreshWxInfo and returns that call's Boolean result.
 */
package com.ft.ftchinese.repository

import com.ft.ftchinese.model.reader.WxSession

fun asyncRefreshWxInfo(session: WxSession): Boolean {
    return AccountRepo.refreshWxInfo(session)
}
