package com.ft.ftchinese.ui.main.myft

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf

/**
 * A compose rule whose host activity is made known to the package manager first: library
 * manifests are not merged here, so ComponentActivity is not declared.
 */
fun hostedComposeRule(compose: ComposeContentTestRule = createComposeRule()): Pair<RuleChain, ComposeContentTestRule> =
    RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose) to compose
