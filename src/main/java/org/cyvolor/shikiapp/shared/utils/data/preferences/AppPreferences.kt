/*
 * Wraps the "settings" SharedPreferences, the same file AppTest.launch fills, in a
 * MutableStateFlow of the preference library's Preferences snapshots. Each setting is read as a
 * Flow that maps one key to a typed value with a default, and each write replaces the whole
 * snapshot through update. Enum settings are stored as their names and turned back with valueOf,
 * so a stored name that matches no constant makes that flow throw IllegalArgumentException.
 */
package org.cyvolor.shikiapp.shared.utils.data.preferences

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import me.zhanghai.compose.preference.Preferences
import me.zhanghai.compose.preference.createPreferenceFlow
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.utils.CACHE_LIST
import org.cyvolor.shikiapp.shared.utils.enums.ListView
import org.cyvolor.shikiapp.shared.utils.enums.Menu
import org.cyvolor.shikiapp.shared.utils.enums.Theme

/** The settings and the sign-in token, in one store of the app's preferences. */
class AppPreferences(context: Context) {
    val flow: MutableStateFlow<Preferences> =
        createPreferenceFlow(context.getSharedPreferences("settings", Context.MODE_PRIVATE))

    /**
     * A missing key gives the default. distinctUntilChanged stops re-emitting when another key
     * changes: setTheme(DARK) emits a new snapshot, but startPageFlow still maps to NEWS and stays
     * quiet.
     */
    private fun <T> read(key: String, default: T): Flow<T> = flow.map { it.get<T>(key) ?: default }.distinctUntilChanged()

    /**
     * A null value removes the key, so setting token to null deletes it. update retries on a
     * concurrent change, so two writes don't overwrite each other's snapshot.
     */
    private fun write(key: String, value: Any?) = flow.update { old ->
        old.toMutablePreferences().apply { if (value == null) remove(key) else set(key, value) }
    }

    val startPageFlow = read("start_page", Menu.NEWS.name).map(Menu::valueOf)
    fun setStartPage(value: Menu) = write("start_page", value.name)

    val listViewFlow = read("list_view", ListView.COLUMN.name).map(ListView::valueOf)
    fun setListView(value: ListView) = write("list_view", value.name)

    val theme = read("theme", Theme.SYSTEM.name).map(Theme::valueOf)
    fun setTheme(value: Theme) = write("theme", value.name)

    /** Written by the "dynamic_colors" switch of the settings screen. */
    val dynamicColors = read("dynamic_colors", false)

    /**
     * Defaults to 64, the first entry of CACHE_LIST.
     */
    val cacheFlow = read("cache_size", CACHE_LIST.first())
    fun setCacheSize(value: Int) = write("cache_size", value)

    /**
     * Null until a language is chosen.
     */
    val languageFlow = read<String?>("language", null)
    fun setLanguage(value: String) = write("language", value)

    /**
     * The getter reads the current snapshot at once, for code outside a coroutine. tokenFlow below
     * emits the same key as it changes.
     */
    var token: String?
        get() = flow.value.get("token")
        set(value) = write("token", value)
    val tokenFlow = read<String?>("token", null)
}

/** The same store, for the preference library's own items. */
@Composable
fun rememberAppPreferences() = remember { preferences.flow }
