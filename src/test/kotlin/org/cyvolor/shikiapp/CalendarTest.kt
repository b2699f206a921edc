/*
 * Tests of the calendar page against StubServer's data: the featured tab with its three sections,
 * the schedule by date, the full updates overlay and the error screen with retry.
 */
package org.cyvolor.shikiapp

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToIndex
import org.junit.Assert.assertEquals
import org.junit.Test

class CalendarTest : AppTest() {
    @Test
    fun featuredTabShowsAiringRandomAndUpdatesAndOpensPages() {
        launch("start_page" to "CALENDAR")
        waitFor("Airing now")
        waitFor("Random")
        waitFor("Latest updates")
        // The best ranked airing title comes first, with its score
        assertEquals(top("Harbor of Stars"), top("8.71"), 30f)
        tap("Harbor of Stars")
        tapIcon("Airing now")
        // The title's page comes first, then the ongoing list that the header icon opens.
        assertEquals(listOf("${server.url}/animes/1", "${server.url}/animes/status/ongoing"), opened())
    }

    @Test
    fun scheduleTabShowsEachDateWithItsTitles() {
        launch("start_page" to "CALENDAR")
        tap("Schedule")
        waitFor("2026-12-16")
        waitFor("Iron Lotus")
        waitFor("2026-12-17")
        // A date's titles sit between that date and the next.
        assert(top("2026-12-16") < top("Iron Lotus") && top("Iron Lotus") < top("2026-12-17"))
    }

    @Test
    fun updatesOverlayListsEveryUpdateAndBackClosesIt() {
        launch("start_page" to "CALENDAR")
        waitFor("Latest updates")
        tapIcon("Latest updates")
        // The bottom bar's "My lists" goes away while the overlay covers the window.
        waitGone("My lists")
        // More than the 12 of the featured tab: the overlay's list has a 20th item
        rule.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToIndex(19)
        back()
        waitFor("My lists")
    }

    @Test
    fun serverFailureShowsTheErrorScreenAndRetryLoads() {
        // Set before launch, so the first load already fails.
        server.failing = true
        launch("start_page" to "CALENDAR")
        waitFor("Something went wrong")
        server.failing = false
        tap("Retry")
        waitFor("Harbor of Stars")
    }
}
