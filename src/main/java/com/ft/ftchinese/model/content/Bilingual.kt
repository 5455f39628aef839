/*
 * Mutable Chinese and English text pair in which only the English side may be null.
 */
package com.ft.ftchinese.model.content

data class Bilingual(
    var cn: String,
    var en: String?
)
