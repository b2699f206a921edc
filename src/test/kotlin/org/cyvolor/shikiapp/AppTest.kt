package org.cyvolor.shikiapp

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import stubs.StubServer

/** Starts the stand-in server and MainActivity on it, as the host would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    val server = StubServer()
    lateinit var activity: ActivityController<MainActivity>

    @Before
    fun startServer() {
        System.setProperty("app.base_url", server.url)
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
    }

    @After
    fun stopServer() = server.stop()

    /** Launches MainActivity with these settings stored. */
    fun launch(vararg settings: Pair<String, String>) {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("settings", 0).edit()
            .apply { settings.forEach { putString(it.first, it.second) } }.commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @OptIn(ExperimentalTestApi::class)
    fun waitFor(text: String, substring: Boolean = false) = try {
        rule.waitUntilAtLeastOneExists(hasText(text, substring), 10_000)
    } catch (e: Throwable) { println(rule.onRoot(useUnmergedTree = true).printToString()); throw e }

    fun tap(text: String) {
        waitFor(text)
        rule.onAllNodesWithText(text)[0].performClick()
        rule.waitForIdle()
    }
}
