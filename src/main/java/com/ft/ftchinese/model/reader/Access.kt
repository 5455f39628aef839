package com.ft.ftchinese.model.reader

import com.ft.ftchinese.model.content.Language

/**
 * Whether a reader may open content that needs a permission, in the language asked for.
 */
data class Access(
    val granted: Boolean,
) {
    companion object {
        // Every language is granted by the same permission; callers raise the permission English needs.
        fun of(content: Permission, account: Account?, language: Language): Access {
            return Access(content.grant(account?.membership?.permissionBits ?: Permission.FREE.id))
        }
    }
}
