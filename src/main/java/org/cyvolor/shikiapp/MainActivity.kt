/*
 * Starts the app: it sets up the settings store and the shared image loader before any UI exists,
 * turns sign-in redirects into a stored token, and draws the themed bottom-bar shell around the
 * news, calendar and rates pages. onCreate must assign preferences first, because the image
 * loader's cache size, Network's interceptor and every composable here read it. Settings flows
 * drive the theme, the locale and the start page. onNavigate hands screens to the browser and
 * sends the profile to the sign-in page until a token exists.
 */
package org.cyvolor.shikiapp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import coil3.SingletonImageLoader
import coil3.disk.DiskCache
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import coil3.ImageLoader
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okio.Path.Companion.toOkioPath
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.network.Network
import org.cyvolor.shikiapp.shared.screens.CalendarScreen
import org.cyvolor.shikiapp.shared.screens.NewsScreen
import org.cyvolor.shikiapp.shared.screens.SettingsScreen
import org.cyvolor.shikiapp.shared.screens.UserRates
import org.cyvolor.shikiapp.shared.screens.settingsIcon
import org.cyvolor.shikiapp.shared.screens.settingsText
import org.cyvolor.shikiapp.shared.ui.templates.VectorIcon
import org.cyvolor.shikiapp.shared.utils.AppLocale
import org.cyvolor.shikiapp.shared.utils.LocalActivity
import org.cyvolor.shikiapp.shared.utils.data.preferences.AppPreferences
import org.cyvolor.shikiapp.shared.utils.enums.Menu
import org.cyvolor.shikiapp.shared.utils.enums.Theme
import org.cyvolor.shikiapp.shared.utils.isDynamicColorAvailable
import org.cyvolor.shikiapp.shared.utils.navigation.BarVisibility
import org.cyvolor.shikiapp.shared.utils.navigation.LocalBarVisibility
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.jetbrains.compose.resources.stringResource

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before anything reads preferences, because it is a lateinit property and
        // a read before this line throws.
        preferences = AppPreferences(applicationContext)
        // Blocks until the stored cache size is read, because the disk cache below needs a fixed
        // limit when the loader is built.
        val cacheSize = runBlocking { preferences.cacheFlow.first() }
        SingletonImageLoader.setSafe { context ->
            ImageLoader.Builder(context)
                .components { add(OkHttpNetworkFetcherFactory(callFactory = { Network.client })) }
                .diskCache {
                    // The setting is in megabytes: 250 gives 250 × 1024 × 1024 = 262,144,000
                    // bytes. The Long literals make the product a Long, so large settings don't
                    // overflow Int.
                    DiskCache.Builder().directory(context.cacheDir.resolve("images").toOkioPath())
                        .maxSizeBytes(cacheSize * 1024L * 1024L).build()
                }
                .build()
        }
        // Handles a redirect that launched the activity. onNewIntent covers one that arrives while
        // the activity is already running.
        signIn(intent)
        setContent { App() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        signIn(intent)
    }

    /** Takes the app://login?code=… address that the sign-in page sends back, and keeps the token for it. */
    private fun signIn(intent: Intent?) {
        // Any intent whose data doesn't start with the redirect address, or that has no code
        // parameter, returns here, so ordinary launches pass through untouched.
        val code = intent?.data?.takeIf { it.toString().startsWith(BuildConfig.REDIRECT_URI) }?.getQueryParameter("code") ?: return
        lifecycleScope.launch {
            // Only a successful exchange stores a token. A failed one is dropped, and the previous
            // token, if any, stays.
            runCatching { Network.token(code) }.onSuccess { preferences.token = it }
        }
    }

    private fun onNavigate(screen: Screen) {
        // Every screen opens in the browser. Profile without a token goes to the sign-in page,
        // whose redirect comes back through signIn. Any other screen is baseUrl followed by the
        // screen's path.
        val url = if (screen == Screen.Profile && preferences.token == null) Network.authorizeUrl() else Network.baseUrl + screen.path
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    @Composable
    private fun App() {
        // The initial value is read synchronously once, so the first composition already uses the
        // stored language rather than a placeholder.
        val language by preferences.languageFlow.collectAsStateWithLifecycle(remember { runBlocking { preferences.languageFlow.first() } })
        val theme by preferences.theme.collectAsStateWithLifecycle(Theme.SYSTEM)
        val dynamicColors by preferences.dynamicColors.collectAsStateWithLifecycle(false)
        // SYSTEM follows the device. Any other value is dark only when it is DARK.
        val dark = if (theme == Theme.SYSTEM) isSystemInDarkTheme() else theme == Theme.DARK
        val colors = when {
            // Dynamic colours need both the setting and platform support. Without either, the
            // static schemes are used.
            dynamicColors && isDynamicColorAvailable() -> if (dark) dynamicDarkColorScheme(this) else dynamicLightColorScheme(this)
            dark -> darkColorScheme()
            else -> lightColorScheme()
        }
        // LocalActivity and the locale are provided above MaterialTheme, so every screen below can
        // read them.
        CompositionLocalProvider(LocalActivity provides this, AppLocale.provides(language)) {
            MaterialTheme(colors) { Main() }
        }
    }

    @Composable
    private fun Main() {
        // The start-page setting is read only on the first composition. After that,
        // rememberSaveable keeps the chosen tab, across configuration changes too.
        var page by rememberSaveable { mutableStateOf(runBlocking { preferences.startPageFlow.first() }) }
        var showSettings by rememberSaveable { mutableStateOf(false) }
        // This is shared through LocalBarVisibility so that screens below can hide the bottom bar,
        // which is drawn only while isVisible is true.
        val visibility = remember { BarVisibility() }
        CompositionLocalProvider(LocalBarVisibility provides visibility) {
            Box {
                Scaffold(bottomBar = {
                    if (visibility.isVisible) NavigationBar {
                        Menu.entries.forEach {
                            NavigationBarItem(
                                selected = page == it,
                                onClick = { page = it },
                                icon = { VectorIcon(it.icon) },
                                label = { Text(stringResource(it.title)) }
                            )
                        }
                        // Settings is a bar item that is never selected. It opens the settings
                        // sheet over the page instead of switching page.
                        NavigationBarItem(false, { showSettings = true }, settingsIcon, label = settingsText)
                    }
                }) { padding ->
                    Box(Modifier.padding(padding)) {
                        when (page) {
                            Menu.NEWS -> NewsScreen(::onNavigate)
                            Menu.CALENDAR -> CalendarScreen(::onNavigate)
                            // The rates page's extra callback sends the user back to News.
                            Menu.RATES -> UserRates(::onNavigate) { page = Menu.NEWS }
                        }
                    }
                }
                // It is drawn after the Scaffold inside the Box, so it lies on top of whichever
                // page is showing. Its callback closes it.
                SettingsScreen(showSettings) { showSettings = false }
            }
        }
    }
}
