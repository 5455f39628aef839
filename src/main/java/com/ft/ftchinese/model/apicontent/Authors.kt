/*
 * Groups a list of author names with a single place string.
 */
package com.ft.ftchinese.model.apicontent

data class Authors(
    val names: List<String>,
    val place: String
)
