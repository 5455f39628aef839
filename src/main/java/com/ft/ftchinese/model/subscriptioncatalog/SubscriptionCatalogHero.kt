/*
 * Serializable show flag, title and detail; any missing field decodes to false or empty text.
 */
package com.ft.ftchinese.model.subscriptioncatalog

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionCatalogHero(
    val show: Boolean = false,
    val title: String = "",
    val detail: String = "",
)
