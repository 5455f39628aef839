/*
 * Holds a link outcome as an optional Account and an optional denial message.
 */
package com.ft.ftchinese.ui.wxlink.merge

import com.ft.ftchinese.model.reader.Account

data class LinkResult(
    val linked: Account?,
    val denied: String?,
)
