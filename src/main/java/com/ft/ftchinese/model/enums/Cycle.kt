package com.ft.ftchinese.model.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Cycle(val symbol: String) {
    @SerialName("month")
    MONTH("month"),
    @SerialName("year")
    YEAR("year");

    override fun toString(): String {
        return symbol
    }
}
