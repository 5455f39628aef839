/*
 * Pairs an organization name with a list of Authors groups.
 */
package com.ft.ftchinese.model.apicontent

data class Byline(
    val organization: String,
    val authors: List<Authors>
)
