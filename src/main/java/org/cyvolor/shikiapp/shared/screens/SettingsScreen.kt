/*
 * Shows the app's settings as a panel that slides in from the right edge while isVisible is true,
 * and calls onBack when the user navigates back. Current values are collected from the preferences
 * flows into Compose state, and each picker writes changes back through the matching preferences
 * setter. The panel is a Scaffold with a top bar over a LazyColumn of category headers and
 * preference rows. The dynamic-colors switch is different: it is keyed and stored through the
 * preference store that ProvidePreferenceLocals supplies from rememberAppPreferences.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import androidx.window.core.layout.WindowSizeClass.Companion.WIDTH_DP_MEDIUM_LOWER_BOUND
import me.zhanghai.compose.preference.ListPreference
import me.zhanghai.compose.preference.PreferenceCategory
import me.zhanghai.compose.preference.ProvidePreferenceLocals
import me.zhanghai.compose.preference.preferenceCategory
import me.zhanghai.compose.preference.switchPreference
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.shared.utils.CACHE_LIST
import org.cyvolor.shikiapp.shared.utils.isDynamicColorAvailable
import org.cyvolor.shikiapp.shared.utils.data.preferences.rememberAppPreferences
import org.cyvolor.shikiapp.shared.utils.enums.ListView
import org.cyvolor.shikiapp.shared.utils.enums.Menu
import org.cyvolor.shikiapp.shared.utils.enums.Theme
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.preference_app_system
import shikiapp.composeapp.generated.resources.preference_app_view
import shikiapp.composeapp.generated.resources.preference_cache_size_mb
import shikiapp.composeapp.generated.resources.preference_dynamic_colors
import shikiapp.composeapp.generated.resources.preference_list_view
import shikiapp.composeapp.generated.resources.preference_start_menu
import shikiapp.composeapp.generated.resources.settings
import shikiapp.composeapp.generated.resources.settings_cache
import shikiapp.composeapp.generated.resources.settings_cache_size
import shikiapp.composeapp.generated.resources.settings_theme

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    isVisible: Boolean,
    onBack: () -> Unit,
) {
    // Each flow is collected with a fallback value that is shown until its first emission.
    // Collection pauses while the lifecycle is below STARTED.
    val startPage by preferences.startPageFlow.collectAsStateWithLifecycle(Menu.NEWS)
    val listView by preferences.listViewFlow.collectAsStateWithLifecycle(ListView.COLUMN)
    // The fallback is the first entry of CACHE_LIST, so the cache picker always starts on a value
    // that exists in its own option list.
    val cacheSize by preferences.cacheFlow.collectAsStateWithLifecycle(
        CACHE_LIST.first(),
    )
    val theme by preferences.theme.collectAsStateWithLifecycle(Theme.SYSTEM)
    // The width counts as compact when it is below the medium lower bound (600dp). Only compact
    // windows get the list-view option further down.
    val isCompactWidth = !currentWindowAdaptiveInfo().windowSizeClass.isWidthAtLeastBreakpoint(WIDTH_DP_MEDIUM_LOWER_BOUND)
    // The lambda receives the full width and returns it as the offset, so the panel starts one
    // full width to the right and slides in to zero. The exit transition reverses this.
    val enterTransition = slideInHorizontally { it }
    val exitTransition = slideOutHorizontally { it }
    // stringResource must be called from composable code, so every label is resolved here. The
    // valueToText callbacks then only look labels up. Each map is keyed by every enum entry, which
    // is also the values list given to its picker, so getValue always finds a key.
    val startPageAnnotatedStrings = Menu.entries.associateWith { AnnotatedString(stringResource(it.title)) }
    val listViewAnnotatedStrings = ListView.entries.associateWith { AnnotatedString(stringResource(it.title)) }
    val themeAnnotatedStrings = Theme.entries.associateWith { AnnotatedString(stringResource(it.title)) }
    // Each cache size is formatted into the preference_cache_size_mb string. For example, an entry
    // of 100 becomes that string with 100 substituted.
    val cacheAnnotatedStrings = CACHE_LIST.associateWith {
        AnnotatedString(stringResource(Res.string.preference_cache_size_mb, it))
    }
    // The back handler is active only while the panel is visible, so a hidden settings screen does
    // not swallow back events. A completed back gesture and the top bar's navigation icon both end
    // in onBack.
    NavigationBackHandler(
        rememberNavigationEventState(NavigationEventInfo.None),
        isBackEnabled = isVisible,
        onBackCompleted = onBack
    )
    AnimatedVisibility(
        visible = isVisible,
        enter = enterTransition,
        exit = exitTransition
    ) {
        // The Scaffold's padding values go to the LazyColumn, which keeps the first rows from
        // sitting under the TopAppBar.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(Res.string.settings)) },
                    navigationIcon = { NavigationIcon(onBack) },
                )
            }
        ) { paddingValues ->
            ProvidePreferenceLocals(rememberAppPreferences()) {
                // ProvidePreferenceLocals wraps this list, so the keyed switchPreference below
                // reads and writes the app's preference store.
                LazyColumn(
                    modifier = Modifier.padding(paddingValues),
                ) {
                    // Adds a keyed header item for the view-related settings.
                    preferenceCategory(
                        key = "app_view",
                        title = {
                            Text(text = stringResource(Res.string.preference_app_view))
                        }
                    )
                    item {
                        // The summary is built from the collected startPage, so it updates once
                        // setStartPage persists a new value and the flow emits it.
                        ListPreference(
                            value = startPage,
                            onValueChange = { preferences.setStartPage(it) },
                            values = Menu.entries,
                            title = {
                                Text(stringResource(Res.string.preference_start_menu))
                            },
                            summary = { Text(stringResource(startPage.title)) },
                            valueToText = {
                                startPageAnnotatedStrings.getValue(it)
                            }
                        )
                    }

                    // The check runs each time the list content is rebuilt. If the window widens
                    // past the breakpoint, the list-view row is dropped, but its stored value is
                    // left as it is.
                    if (isCompactWidth) {
                        item {
                            ListPreference(
                                value = listView,
                                onValueChange = { preferences.setListView(it) },
                                values = ListView.entries,
                                title = { Text(stringResource(Res.string.preference_list_view)) },
                                summary = { Text(stringResource(listView.title)) },
                                valueToText = { listViewAnnotatedStrings.getValue(it) },
                            )
                        }
                    }

                    // Adds a keyed header for system-level settings, which covers language, theme
                    // and dynamic colors.
                    preferenceCategory(
                        key = "app_system",
                        title = { Text(text = stringResource(Res.string.preference_app_system)) }
                    )

                    item(content = languageItem)

                    item {
                        // Picks among all Theme entries. The choice is saved through setTheme and
                        // shown back through the theme flow.
                        ListPreference(
                            value = theme,
                            onValueChange = { preferences.setTheme(it) },
                            values = Theme.entries,
                            title = { Text(stringResource(Res.string.settings_theme)) },
                            summary = { Text(stringResource(theme.title)) },
                            valueToText = { themeAnnotatedStrings.getValue(it) }
                        )
                    }

                    // Always shown; only enabled where the platform supports dynamic colors
                    switchPreference(
                        key = "dynamic_colors",
                        defaultValue = false,
                        title = { Text(stringResource(Res.string.preference_dynamic_colors)) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = { isDynamicColorAvailable() }
                    )

                    // The cache header is added as a plain item with no key, unlike the keyed
                    // preferenceCategory headers above.
                    item {
                        PreferenceCategory(
                            title = { Text(text = stringResource(Res.string.settings_cache)) }
                        )
                    }

                    item {
                        // The summary formats the current cacheSize with the same string resource
                        // used for the option labels, so the summary matches the selected option's
                        // text.
                        ListPreference(
                            value = cacheSize,
                            onValueChange = { preferences.setCacheSize(it) },
                            values = CACHE_LIST,
                            title = { Text(stringResource(Res.string.settings_cache_size)) },
                            summary = {
                                Text(
                                    text = stringResource(
                                        Res.string.preference_cache_size_mb,
                                        cacheSize
                                    )
                                )
                            },
                            valueToText = { cacheAnnotatedStrings.getValue(it) }
                        )
                    }
                }
            }
        }

    }
}
