/*
 * Lists the three units a period can be counted in: year, month or day.
 */
package com.ft.ftchinese.model.enums

enum class PeriodUnit {
    Year,
    Month,
    Day,
}
