/*
 * Stand-in for a device: `mvn -B -ntp -o test -Dtest=DeviceRun` starts the API stub server with a
 * few teasers on each channel, launches the launcher activity under
 * Robolectric as a device would and follows each activity it starts. On every screen it prints the
 * text shown, writes a PNG of it to target/screen-N.png, and taps the button named in -Dtap
 * (comma-separated, "Agree" by default: the terms of a first run) when that screen has it.
 */
package stubs

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ft.ftchinese.model.content.TabPages
import com.ft.ftchinese.repository.HostConfig
import java.io.File
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceRun {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun run() = ApiStubServer().start().use { stub ->
        val launch = stub.launch
        (TabPages.newsPages + TabPages.englishPages + TabPages.ftaPages + TabPages.videoPages).forEach { source ->
            (1..3).forEach { n ->
                launch.addTeaser(source.name, buildJsonObject {
                    put("id", "${source.name}$n"); put("type", "story"); put("title", "${source.title} story $n")
                })
            }
        }
        HostConfig.server = stub.url
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        // The device is online.
        val cm = ctx.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)

        val taps = System.getProperty("tap", "Agree").split(',').filter { it.isNotBlank() }
        val app = shadowOf(ctx)
        // The launcher activity the manifest names, as a device's home screen finds it.
        var intent: Intent? = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
        var screen = 0
        while (intent != null && screen < 5) {
            val scenario = ActivityScenario.launch<Activity>(intent)
            app.clearNextStartedActivities()
            // Let the schedule and the pages load.
            repeat(8) { rule.mainClock.advanceTimeBy(1000); Thread.sleep(250); rule.waitForIdle() }
            screen++
            show(scenario, screen)
            taps.firstOrNull { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }?.let {
                rule.onAllNodesWithText(it)[0].performClick()
                rule.waitForIdle()
            }
            intent = app.nextStartedActivity
            scenario.close()
        }
    }

    private fun show(scenario: ActivityScenario<Activity>, n: Int) {
        println("--- screen $n ---")
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { printText(it) }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // What the web views show: the text of the page each one loaded.
            webViews(view).forEach { webView ->
                shadowOf(webView).lastLoadDataWithBaseURL?.data
                    ?.replace(Regex("<style.*?</style>|<[^>]+>", RegexOption.DOT_MATCHES_ALL), "")
                    ?.lines()?.map { it.trim() }?.filter { it.isNotEmpty() }?.forEach { println("  $it") }
            }
            val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bmp))
            File("target/screen-$n.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("(written to target/screen-$n.png)")
        }
    }

    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> listOf()
    }

    private fun printText(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
        node.children.forEach { printText(it) }
    }
}
