package com.ft.ftchinese

import androidx.lifecycle.ViewModelProvider

/**
 * The view-model factory keeps the Application it was first made with in a static, while each
 * Robolectric test has an Application of its own: a test that launches activities calls this first.
 */
fun forgetViewModelFactory() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }
        .set(null, null)
}
