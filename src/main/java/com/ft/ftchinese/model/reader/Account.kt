package com.ft.ftchinese.model.reader

import com.ft.ftchinese.model.enums.LoginMethod
import kotlinx.serialization.Serializable

@Serializable
data class Account(
    val id: String,
    val unionId: String? = null,
    val email: String = "",
    val mobile: String? = null,
    val userName: String? = null,
    val isVerified: Boolean = false,
    val loginMethod: LoginMethod? = null,
    val wechat: Wechat = Wechat(),
    val membership: Membership = Membership(),
    // Sent with a sign-in answer: the token the app's own web pages and page APIs take as a cookie.
    val webAccessToken: String? = null,
) {
    // The user name, else the wechat nickname, else the email.
    val displayName: String
        get() = userName?.takeIf { it.isNotBlank() }
            ?: wechat.nickname?.takeIf { it.isNotBlank() }
            ?: email

    fun withBaseAccount(b: BaseAccount) = copy(
        id = b.id,
        unionId = b.unionId,
        email = b.email,
        mobile = b.mobile,
        userName = b.userName,
        isVerified = b.isVerified,
    )
}
