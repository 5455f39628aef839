/*
 * Enumerates two constant display kinds, FTC and STRIPE, carrying no other data.
 */
package com.ft.ftchinese.ui.subs.catalog

enum class CatalogDisplayKind {
    FTC,
    STRIPE,
}
