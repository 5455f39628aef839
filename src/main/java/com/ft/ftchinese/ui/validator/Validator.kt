package com.ft.ftchinese.ui.validator

/**
 * A field passes the rule when predicate returns true; otherwise message tells the user why.
 */
data class ValidationRule(
    val predicate: (String) -> Boolean,
    val message: String,
)

object Validator {
    private val emailRegex = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    // Mainland China mobile numbers: 11 digits starting with 1 and a second digit of 3 to 9.
    private val mobileRegex = Regex("^1[3-9][0-9]{9}$")

    fun maxLength(max: Int): (String) -> Boolean = { it.length <= max }

    fun isEmail(value: String) = emailRegex.matches(value)

    fun isMainlandMobile(value: String) = mobileRegex.matches(value)
}

fun requiredRule(message: String) = ValidationRule(
    predicate = { it.isNotBlank() },
    message = message,
)

val ruleEmailValid = ValidationRule(
    predicate = Validator::isEmail,
    message = "请输入有效的邮箱",
)

val ruleMobileValid = ValidationRule(
    predicate = Validator::isMainlandMobile,
    message = "请输入正确的手机号码",
)

/**
 * A verification code is exactly length digits.
 */
fun verifierRule(length: Int) = ValidationRule(
    predicate = { code -> code.length == length && code.all { it.isDigit() } },
    message = "请输入${length}位数字验证码",
)

/**
 * repeat is for the field that asks for the password a second time.
 */
fun passwordRules(repeat: Boolean = false) = listOf(
    requiredRule(if (repeat) "请再次输入密码" else "请输入密码"),
    ValidationRule(
        predicate = { it.length in 8..64 },
        message = "密码长度须为8至64个字符",
    ),
)
