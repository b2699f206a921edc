package org.cyvolor.shikiapp

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.longClick
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part: starts the stand-in server and MainActivity on it, taps the texts given in -Dapp.taps
 * ("a;b;long:c;toggle:1"), prints the screen's texts and the pages the app opened after each step, plays the browser
 * for the sign-in redirect, and saves target/screenshot.png. Run: see README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher : AppTest() {
    @Test
    fun run() {
        launch()
        show("start")
        System.getProperty("app.taps").orEmpty().split(';').filter { it.isNotBlank() }.forEach { step ->
            val text = step.removePrefix("long:")
            if (!step.startsWith("toggle:")) waitFor(text)
            val node = if (step.startsWith("toggle:")) rule.onAllNodes(isToggleable())[step.substringAfter(':').toInt()]
            else rule.onAllNodesWithText(text)[0]
            if (step.startsWith("long:")) node.performTouchInput { longClick() } else node.performTouchInput { click() }
            show(step)
        }
        val view = activity.get().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screenshot.png")
    }

    private fun show(step: String) {
        repeat(20) {
            Thread.sleep(100)
            rule.waitForIdle()
        }
        val texts = rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
        println("== $step\n${texts.joinToString(" | ")}")
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        generateSequence { app.nextStartedActivity }.forEach { intent ->
            println("opened: ${intent.action} ${intent.data}")
            if (intent.data?.path == "/oauth/authorize") {
                // The browser: the sign-in page redirects to app://login?code=…, which goes back to the app
                val redirect = OkHttpClient.Builder().followRedirects(false).build()
                    .newCall(Request.Builder().url(intent.data.toString()).build()).execute().use { it.header("Location") }
                println("browser: back to $redirect")
                activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))
                show("sign-in")
            }
        }
    }
}
