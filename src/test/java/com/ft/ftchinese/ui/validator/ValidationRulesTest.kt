/*
 * Checks the form validation rules by typing values into an InputState and reading its valid flag
 * and error message. It covers required and length rules, email and mobile patterns, verifier
 * codes and the password rule list.
 */
package com.ft.ftchinese.ui.validator

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.ui.components.InputState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ValidationRulesTest {
    // Types value into a field checked by rules, as a form does, and returns the field.
    private fun input(rules: List<ValidationRule>, value: String) = InputState(rules = rules).apply {
        onValueChanged(value)
    }

    /**
     * Passes the value as the assertion message so a failure names the input, and checks both the
     * flag and which rule's message shows.
     */
    private fun assertRejected(rules: List<ValidationRule>, value: String, message: String) {
        val state = input(rules, value)
        assertFalse(value, state.valid.value)
        assertEquals(message, state.error.value)
    }

    @Test
    fun requiredAndMaxLength() {
        val rules = listOf(requiredRule("请输入密码"), ValidationRule(Validator.maxLength(4), "过长"))
        // Three spaces count as empty for the required rule; maxLength(4) takes "abcd" but refuses
        // the five-character "abcde".
        assertRejected(rules, "   ", "请输入密码")
        assertRejected(rules, "abcde", "过长")
        assertTrue(input(rules, "abcd").valid.value)
    }

    @Test
    fun emailAndMobile() {
        assertTrue(input(listOf(ruleEmailValid), "reader@example.com").valid.value)
        for (bad in listOf("reader", "reader@example", "a b@example.com")) {
            assertRejected(listOf(ruleEmailValid), bad, ruleEmailValid.message)
        }

        assertTrue(input(listOf(ruleMobileValid), "13812345678").valid.value)
        // An eleven-digit number starting with 13 passes; ten digits, a leading 2, a leading 12 or
        // a +86 prefix all fail.
        for (bad in listOf("1381234567", "23812345678", "12812345678", "+8613812345678")) {
            assertRejected(listOf(ruleMobileValid), bad, ruleMobileValid.message)
        }
    }

    @Test
    fun verifierCode() {
        val rules = listOf(verifierRule(6))
        // Exactly six digits are needed, and a leading zero is accepted; five digits, seven digits
        // or a letter fail.
        assertTrue(input(rules, "012345").valid.value)
        assertFalse(input(rules, "12345").valid.value)
        assertFalse(input(rules, "1234567").valid.value)
        assertFalse(input(rules, "12345a").valid.value)
    }

    @Test
    fun passwordRulesReportTheFirstFailure() {
        assertRejected(passwordRules(), "", "请输入密码")
        assertRejected(passwordRules(true), "", "请再次输入密码")
        // The second password rule refuses 7 and 65 characters and lets 8 through.
        assertRejected(passwordRules(), "1234567", passwordRules()[1].message)
        assertRejected(passwordRules(), "a".repeat(65), passwordRules()[1].message)
        assertTrue(input(passwordRules(), "12345678").valid.value)
    }
}
