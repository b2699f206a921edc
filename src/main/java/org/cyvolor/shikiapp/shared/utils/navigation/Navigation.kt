/*
 * Screens carry the path of the site page they stand for. The tests see these opened as the base
 * URL plus the path, so Anime("1") opens "/animes/1".
 */
package org.cyvolor.shikiapp.shared.utils.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf

/** The pages that this app opens; each is the site's own page at [path]. */
sealed class Screen(val path: String) {
    data class Anime(val id: String) : Screen("/animes/$id")
    data class Manga(val id: String) : Screen("/mangas/$id")
    /**
     * Catalog(onList = true) opens the ongoing list, which CalendarTest expects after the "Airing
     * now" icon.
     */
    data class Catalog(val onList: Boolean = false) : Screen(if (onList) "/animes/status/ongoing" else "/animes")
    data object Profile : Screen("/")
}

/** Whether the bottom bar shows: a screen hides it while it covers the whole window. */
class BarVisibility {
    var isVisible by mutableStateOf(true)
        private set

    /**
     * toggle(true) hides the bar and toggle(false) shows it.
     */
    fun toggle(hide: Boolean) {
        isVisible = !hide
    }
}

/**
 * Without a provider, every reader shares one default BarVisibility made on first read.
 */
val LocalBarVisibility = staticCompositionLocalOf { BarVisibility() }
