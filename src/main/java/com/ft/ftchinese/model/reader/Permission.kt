package com.ft.ftchinese.model.reader

/**
 * Ids are single bits, so permissions combine into one Int.
 */
enum class Permission(val id: Int) {
    FREE(1),
    STANDARD(2),
    PREMIUM(4);

    // Check if the current permission bits include what we want to grant.
    fun grant(readerPermBits: Int): Boolean {
        // For example, bits 6 grant STANDARD and PREMIUM, but not FREE.
        return (readerPermBits and this.id) > 0
    }
}
