/*
 * Enumerates two anchors, each serialized, printed and looked up by its lowercase symbol;
 * fromString returns null for null or for an unmatched string such as "FTC".
 */
package com.ft.ftchinese.model.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmStatic

@Serializable
enum class UnlinkAnchor(val symbol: String) {
    @SerialName("ftc")
    FTC("ftc"),
    @SerialName("wechat")
    WECHAT("wechat");

    override fun toString() = symbol

    companion object {
        private val stringToEnum = values().associateBy(UnlinkAnchor::symbol)

        @JvmStatic
        fun fromString(s: String?): UnlinkAnchor? {
            if (s == null) {
                return null
            }
            return stringToEnum[s]
        }
    }
}
