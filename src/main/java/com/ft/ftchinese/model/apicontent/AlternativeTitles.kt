/*
 * Holds two optional alternative titles, each null unless given.
 */
package com.ft.ftchinese.model.apicontent

data class AlternativeTitles(
    val english: String? = null,
    val promotion: String? = null
)
