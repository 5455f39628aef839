package com.ft.ftchinese.text

import com.ft.ftchinese.model.settings.AppLanguage

/**
 * Turns the simplified Chinese of a page into the traditional script of the app language. Markup
 * and English text carry no Chinese characters and pass unchanged.
 */
object ChineseContentConverter {
    fun convert(html: String, appLanguage: AppLanguage, dictionary: ChineseDictionaryManager): String {
        val converter = dictionary.converterFor(appLanguage) ?: return html
        return converter.toTraditional(html)
    }
}
