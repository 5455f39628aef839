/*
 * Serializes only the nullable id, while mobile is skipped by kotlinx serialization and reads back
 * as empty.
 */
package com.ft.ftchinese.model.reader

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class MobileEmailLinked (
    val id: String?,
    @Transient
    val mobile: String = "",
)
