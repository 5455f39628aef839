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
import com.ft.ftchinese.ui.main.SplashActivity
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
        val launch = LaunchRoutes(stub)
        (TabPages.newsPages + TabPages.englishPages + TabPages.ftaPages + TabPages.videoPages).forEach { source ->
            (1..3).forEach { n ->
                launch.addTeaser(source.name, buildJsonObject {
                    put("id", "${source.name}$n"); put("type", "story"); put("title", "${source.title} story $n")
                })
            }
        }
        HostConfig.server = stub.url
        // The device is online.
        val cm = ApplicationProvider.getApplicationContext<Application>().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)

        val taps = System.getProperty("tap", "Agree").split(',').filter { it.isNotBlank() }
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        var intent: Intent? = Intent(ApplicationProvider.getApplicationContext(), SplashActivity::class.java)
        var screen = 0
        while (intent != null) {
            val scenario = ActivityScenario.launch<Activity>(intent)
            // Let the schedule and the pages load.
            repeat(8) { rule.mainClock.advanceTimeBy(1000); Thread.sleep(250); rule.waitForIdle() }
            screen++
            show(scenario, screen)
            taps.firstOrNull { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }?.let {
                rule.onAllNodesWithText(it)[0].performClick()
                rule.waitForIdle()
            }
            intent = app.nextStartedActivity
        }
    }

    private fun show(scenario: ActivityScenario<Activity>, n: Int) {
        println("--- screen $n ---")
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { printText(it) }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bmp))
            File("target/screen-$n.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("(written to target/screen-$n.png)")
        }
    }

    private fun printText(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
        node.children.forEach { printText(it) }
    }
}
