/*
 * Runs the app once for a person to look at, driven by the app.taps property. Each step is
 * "kind:text", split once at the first colon, so the text may itself contain colons. A step
 * without a colon is a plain tap, and an empty property only shows the start screen. After each
 * step, show prints the texts and the opened pages, and a sign-in page it meets is followed at
 * once. Native graphics let the final drawing of the decor view produce real pixels for the PNG.
 */
package org.cyvolor.shikiapp

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part: starts the stand-in server and MainActivity on it, taps the texts given in -Dapp.taps
 * ("a;long:b;icon:c;toggle:1"), prints the screen's texts and the pages that the app opened after each step,
 * plays the browser for the sign-in redirect, and saves target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher : AppTest() {
    @Test
    fun run() {
        launch()
        show("start")
        System.getProperty("app.taps").orEmpty().split(';').filter { it.isNotBlank() }.forEach { step ->
            val (kind, text) = if (':' in step) step.split(':', limit = 2) else listOf("", step)
            // A toggle's text is an index, not a shown text, so there is nothing to wait for.
            if (kind != "toggle") waitFor(text)
            when (kind) {
                "long" -> rule.onAllNodesWithText(text).onLast().performTouchInput { longClick() }
                "icon" -> tapIcon(text)
                "toggle" -> rule.onAllNodes(isToggleable())[text.toInt()].performClick()
                else -> tap(text)
            }
            show(step)
        }
        val view = activity.get().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screenshot.png")
    }

    private fun show(step: String) {
        // Twenty rounds of 100 ms sleep, each followed by waiting for idle, give about 2 s for
        // loading and animations to settle before reading the screen.
        repeat(20) {
            Thread.sleep(100)
            rule.waitForIdle()
        }
        // Every text contains the empty string, so this matches every node with text. The unmerged
        // tree keeps texts inside one clickable item apart.
        val texts = rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
        println("== $step\n${texts.joinToString(" | ")}")
        opened().forEach { url ->
            println("opened in the browser: $url")
            // Following the sign-in calls show again, which prints the signed-in screen and any
            // pages opened by then.
            if ("/oauth/authorize" in url) {
                browse(url)
                show("signed in")
            }
        }
    }
}
