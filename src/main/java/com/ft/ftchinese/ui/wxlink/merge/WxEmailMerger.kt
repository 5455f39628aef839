package com.ft.ftchinese.ui.wxlink.merge

import android.content.res.Resources
import com.ft.ftchinese.model.enums.LoginMethod
import com.ft.ftchinese.model.fetch.FetchResult
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.request.WxLinkParams
import com.ft.ftchinese.repository.LinkRepo

/**
 * An email account and a WeChat account the user asked to join; base is how the user signed in.
 */
data class WxEmailMerger(
    val emailAcnt: Account,
    val wxAcnt: Account,
    val base: LoginMethod,
) {
    /**
     * The joined account, or why the API refused to join them.
     */
    suspend fun link(resources: Resources): LinkResult =
        when (val result = LinkRepo.asyncLink(WxLinkParams(emailAcnt.id), wxAcnt.unionId.orEmpty())) {
            is FetchResult.Success -> LinkResult(linked = result.data, denied = null)
            is FetchResult.LocalizedError -> LinkResult(linked = null, denied = resources.getString(result.msgId))
            is FetchResult.TextError -> LinkResult(linked = null, denied = result.text)
        }
}

/**
 * Hands the merger from the sign-in screen to the merge screen.
 */
object MergerStore {
    private var merger: WxEmailMerger? = null

    fun setMerger(m: WxEmailMerger) {
        merger = m
    }

    fun getMerger(): WxEmailMerger? = merger
}
