package com.ft.ftchinese.model.content

import kotlinx.serialization.Serializable

/**
 * The language an article is read in.
 */
@Serializable
enum class Language {
    CHINESE,
    ENGLISH,
    BILINGUAL,
}
