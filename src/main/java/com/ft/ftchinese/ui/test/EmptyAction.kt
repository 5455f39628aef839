/*
 * A singleton no-op callback that can be passed wherever a () -> Unit is expected.
 */
package com.ft.ftchinese.ui.test

object EmptyAction: () -> Unit {
    override fun invoke() {
        return
    }
}
