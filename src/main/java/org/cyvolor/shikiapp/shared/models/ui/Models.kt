/*
 * Holds the data classes the screens show: the calendar page's four sections and one entry of the
 * user's list, both already mapped from the server's JSON.
 */
package org.cyvolor.shikiapp.shared.models.ui

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.shared.models.ui.list.Content
import org.jetbrains.compose.resources.StringResource

/** The calendar: titles airing now, random ones, the paged updates feed and the schedule by date. */
data class AnimeCalendar(
    val trending: List<Content>,
    val random: List<Content>,
    val updates: Flow<PagingData<Content>>,
    val schedule: List<ScheduleDay>,
)

/**
 * One date of the schedule, with the titles whose next episode falls on it.
 */
data class ScheduleDay(val date: String, val animes: List<Content>)

/** One title in the user's list; episodes and fullEpisodes count for anime, chapters and fullChapters for manga. */
data class UserRate(
    val id: Long,
    val contentId: String,
    val title: String,
    val poster: String,
    val kind: StringResource,
    val score: Int,
    val status: String,
    val episodes: Int,
    val chapters: Int,
    val fullEpisodes: String,
    val fullChapters: String,
    val updatedAt: String,
) {
    /**
     * The score as label text, so 0 gives "0".
     */
    val scoreString get() = score.toString()
}
