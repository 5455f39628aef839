package com.ft.ftchinese.ui.util

import com.ft.ftchinese.model.content.Teaser
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.model.reader.Membership
import com.ft.ftchinese.repository.HostConfig

object UriUtils {
    /**
     * The web host for a reader. Every reader is served from the one server setting, members
     * and others alike.
     */
    fun discoverHost(membership: Membership?): String {
        return HostConfig.server.trimEnd('/')
    }

    /**
     * The web page of a teaser's audio: its type and id under the reader's host; null without
     * an id.
     */
    fun teaserAudioPageUrl(teaser: Teaser, account: Account?): String? {
        if (teaser.id.isBlank()) {
            return null
        }
        return "${discoverHost(account?.membership)}/${teaser.type}/${teaser.id}"
    }
}
