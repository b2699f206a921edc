/*
 * Enums that tie the app's choices to their string and drawable resources. Menu, ListView and
 * Theme are stored in the settings by constant name (see AppPreferences), so renaming one of them
 * changes what stored values parse to.
 */
package org.cyvolor.shikiapp.shared.utils.enums

import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.StringResource
import shikiapp.composeapp.generated.resources.*

enum class CatalogItem(val icon: DrawableResource) {
    ANIME(Res.drawable.vector_anime), MANGA(Res.drawable.vector_manga)
}

enum class LinkedType(val listTitle: StringResource, val path: String) {
    ANIME(Res.string.text_anime_list, "anime"), MANGA(Res.string.text_manga_list, "manga");

    /**
     * Manga uses titleManga where a status has one and falls back to title otherwise. For example,
     * WATCHING on MANGA gives status_reading, while PLANNED gives status_planned on both.
     */
    fun getWatchStatusTitle(status: WatchStatus) =
        if (this == MANGA) status.titleManga ?: status.title else status.title

    /**
     * Every type other than ANIME opens a Manga screen.
     */
    fun navigateTo(id: String): Screen = if (this == ANIME) Screen.Anime(id) else Screen.Manga(id)
}

enum class WatchStatus(val title: StringResource, val titleManga: StringResource? = null) {
    PLANNED(Res.string.status_planned),
    WATCHING(Res.string.status_watching, Res.string.status_reading),
    REWATCHING(Res.string.status_rewatching, Res.string.status_rereading),
    COMPLETED(Res.string.status_completed),
    ON_HOLD(Res.string.status_on_hold),
    DROPPED(Res.string.status_dropped)
}

enum class OrderDirection { ASCENDING, DESCENDING }

/**
 * As in WatchStatus, titleManga is the manga wording where it differs. PROGRESS reads as chapters
 * for manga, where anime shows episodes.
 */
enum class OrderRates(val title: StringResource, val titleManga: StringResource? = null) {
    CHANGED(Res.string.text_changed),
    NAME(Res.string.text_name),
    SCORE(Res.string.text_score),
    PROGRESS(Res.string.text_episodes, Res.string.text_rate_chapters)
}

enum class ListView(val title: StringResource) { COLUMN(Res.string.list_column), GRID(Res.string.list_grid) }

enum class Theme(val title: StringResource) {
    SYSTEM(Res.string.theme_system), LIGHT(Res.string.theme_light), DARK(Res.string.theme_dark)
}

enum class Menu(val title: StringResource, val icon: DrawableResource) {
    NEWS(Res.string.text_news, Res.drawable.vector_mail),
    CALENDAR(Res.string.text_calendar, Res.drawable.vector_refresh),
    RATES(Res.string.text_lists, Res.drawable.vector_bookmark)
}
