/*
 * Pairs a Chinese and an English string, neither of which may be null.
 */
package com.ft.ftchinese.model.apicontent

data class BilingualPara(
    val cn: String,
    val en: String
)
