/*
 * Tests of the settings page: the language, list view, theme and image cache size, each checked on
 * screen and, where it persists, after a relaunch. choose opens a setting, picks a value and goes
 * back, and the themes are told apart by the window's background luminance.
 */
package org.cyvolor.shikiapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import coil3.SingletonImageLoader
import coil3.annotation.DelicateCoilApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

class SettingsTest : AppTest() {
    private fun choose(setting: String, value: String) {
        tap("Settings")
        tap(setting)
        tap(value)
        // Goes back from the settings to the page that was open.
        back()
    }

    /** The luminance of the window's background, beside the list. */
    private fun background(): Float {
        val view = activity.get().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Reads the pixel at x = 2, halfway down. Luminance runs from 0 for black to 1 for white,
        // so above 0.5 counts as light.
        return Color.luminance(bitmap.getPixel(2, view.height / 2))
    }

    @Test
    fun russianSwitchesTheTextsAndIsKept() {
        launch()
        tap("Settings")
        tap("Language")
        tap("Русский")
        // Both the settings texts and the bottom bar switch without a relaunch.
        waitFor("Внешний вид")
        waitFor("Мои списки")
        launch()
        waitFor("Новости")
    }

    @Test
    fun listViewChoosesColumnOrGrid() {
        launch()
        waitFor("Clockwork Garden")
        // In the column view one title is above the other. In the grid view they share a row, so
        // their tops match.
        assertTrue(top("Moonlit Relay") < top("Clockwork Garden"))
        choose("List view", "Grid")
        waitUntil { top("Moonlit Relay") == top("Clockwork Garden") }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun themeDrawsDarkOrLightAndIsKept() {
        // A page without posters: here the native graphics decode no image off the main thread
        launch("start_page" to "RATES")
        waitFor("Sign in")
        assertTrue(background() > 0.5f)
        choose("Theme", "Dark")
        waitUntil { background() < 0.5f }
        // After a relaunch the stored theme must still be dark.
        launch()
        waitFor("Sign in")
        assertTrue(background() < 0.5f)
        choose("Theme", "Light")
        waitUntil { background() > 0.5f }
    }

    @Test
    @OptIn(DelicateCoilApi::class)
    fun cacheSizeSetsCoilsDiskCacheFromTheNextStart() {
        launch()
        choose("Image cache size", "256 MB")
        SingletonImageLoader.reset() // a new process
        launch()
        // 256 MB is 268,435,456 bytes. The size only takes effect when the image loader is made,
        // so it is reset first.
        assertEquals(256L * 1024 * 1024, SingletonImageLoader.get(activity.get()).diskCache!!.maxSize)
    }
}
