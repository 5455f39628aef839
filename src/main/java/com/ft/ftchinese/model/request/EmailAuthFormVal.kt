package com.ft.ftchinese.model.request

/**
 * What the email sign-in and sign-up forms hand back.
 */
data class EmailAuthFormVal(
    val email: String,
    val password: String,
)
