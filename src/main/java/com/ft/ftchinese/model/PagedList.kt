/*
 * Generic holder pairing a list of items with total, page and limit numbers.
 */
package com.ft.ftchinese.model

data class PagedList<T>(
    val total: Int,
    val page: Int,
    val limit: Int,
    val data: List<T>
)
