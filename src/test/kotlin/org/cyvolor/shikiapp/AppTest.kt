/*
 * Base class for Robolectric UI tests. Each test starts a StubServer, points the app at it through
 * the app.base_url property, launches MainActivity with chosen settings and drives it by visible
 * text through the Compose rule. The helpers wait up to 10 s for text, tap the match drawn last,
 * find icon buttons by their header's row and collect the browser intents the app fired. browse
 * and signIn finish the OAuth redirect without a browser: they ask the server for the Location
 * header and hand it back to the activity as a VIEW intent. @After tears everything down so one
 * test's leftovers don't reach the next.
 */
package org.cyvolor.shikiapp

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import coil3.SingletonImageLoader
import coil3.annotation.DelicateCoilApi
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import kotlin.math.abs
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.StubServer

/** Starts the stand-in server and MainActivity on it, as the host would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
abstract class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, on a free port
     * and with freshly read data.
     */
    val server = StubServer()
    lateinit var activity: ActivityController<MainActivity>
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    @OptIn(DelicateCoilApi::class)
    fun startServer() {
        SingletonImageLoader.reset() // as in a new process: MainActivity makes the image loader
        // Set before any launch, so every page and request of this test goes to this test's
        // server, as the opened URLs in the tests show.
        System.setProperty("app.base_url", server.url)
        // Registers Compose resources' AndroidContextProvider, so stringResource can find its
        // Context under Robolectric.
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
    }

    /** Ends the activity and lets what it left run: a task dropped from the main looper would stall Compose's
     * dispatcher in the next test. */
    @After
    fun stop() {
        // Robolectric needs the lifecycle steps in this order.
        if (::activity.isInitialized) activity.pause().stop().destroy()
        // Three rounds of 100 ms sleep, each followed by running the looper's queue, let work
        // posted during teardown finish.
        repeat(3) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The server stops last, after the looper has drained.
        server.stop()
    }

    /** Launches MainActivity (in place of the one before) with these settings stored. */
    fun launch(vararg settings: Pair<String, String>) {
        // Only one MainActivity lives at a time.
        if (::activity.isInitialized) activity.pause().stop().destroy()
        // Values are stored with putString, and commit writes them at once, so the new activity
        // reads them. Keys not passed keep what earlier launches and the app stored, such as the
        // token, which lets a test relaunch still signed in.
        app.getSharedPreferences("settings", 0).edit().apply { settings.forEach { putString(it.first, it.second) } }.commit()
        // setup() runs create, start, resume and makes the activity visible.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @OptIn(ExperimentalTestApi::class)
    fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 10_000)

    @OptIn(ExperimentalTestApi::class)
    fun waitGone(text: String) = rule.waitUntilDoesNotExist(hasText(text), 10_000)

    /** Waits for what the screen doesn't show, such as a toast, letting the main thread run. */
    fun waitUntil(condition: () -> Boolean) {
        // 100 tries at 100 ms each give the 10 s of the message below.
        repeat(100) {
            if (condition()) return
            Thread.sleep(100)
            rule.waitForIdle()
        }
        throw AssertionError("still not so after 10 s")
    }

    /** Taps the text, the one drawn last (a dialog's or an overlay's) where it shows more than once. */
    fun tap(text: String) {
        waitFor(text)
        // onLast picks the last match in semantics order.
        rule.onAllNodesWithText(text).onLast().performClick()
        rule.waitForIdle()
    }

    /** Taps the icon button beside a header's text. */
    fun tapIcon(header: String) {
        waitFor(header)
        // The vertical centre of the header, in root pixels.
        val y = rule.onAllNodesWithText(header).onLast().fetchSemanticsNode().boundsInRoot.center.y
        // A clickable sibling of the header whose centre is within 30 px of the header's centre
        // counts as beside it. A header at y 500 and an icon at y 510 match.
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(header)) and SemanticsMatcher("beside $header") {
            abs(it.boundsInRoot.center.y - y) < 30
        }).onLast().performClick()
        rule.waitForIdle()
    }

    /**
     * The top of the first match, in root pixels. Tests compare these values to check order on
     * screen.
     */
    fun top(text: String) = rule.onAllNodesWithText(text)[0].getBoundsInRoot().top.value

    fun back() {
        // Sends back as the system back key would.
        activity.get().onBackPressedDispatcher.onBackPressed()
        rule.waitForIdle()
    }

    /** The pages that the app opened in the browser since the last call. */
    fun opened(): List<String> = generateSequence { shadowOf(app).nextStartedActivity }.map { it.dataString!! }.toList().reversed()

    /** Plays the browser on the sign-in page: follows its redirect back to the app. */
    fun browse(url: String) {
        val redirect = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(url).build()).execute().use { it.header("Location")!! }
        // newIntent delivers the redirect to the running activity as onNewIntent.
        activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))
    }

    fun signIn() {
        // Launches on the lists page, where "Sign in" shows. single() requires that exactly one
        // page, the authorize URL, was opened.
        launch("start_page" to "RATES")
        tap("Sign in")
        browse(opened().single())
    }
}
