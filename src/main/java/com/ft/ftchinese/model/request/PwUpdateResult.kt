/*
 * Defines exactly two outcomes, Done and Mismatched, as a plain enum with no serializer
 * annotation.
 */
package com.ft.ftchinese.model.request

enum class PwUpdateResult {
    Done,
    Mismatched
}
