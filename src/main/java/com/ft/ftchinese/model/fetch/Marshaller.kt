package com.ft.ftchinese.model.fetch

import kotlinx.serialization.json.Json

/**
 * The JSON codec of the API: fields the app doesn't know are skipped, nulls for defaulted fields
 * take the default.
 */
val marshaller = Json {
    ignoreUnknownKeys = true
    coerceInputValues = true
    encodeDefaults = true
}
