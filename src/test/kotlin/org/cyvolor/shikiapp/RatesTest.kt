/*
 * Tests of the "My lists" page on StubServer's data: the signed-out prompt and OAuth sign-in, the
 * anime and manga lists, the sort chips, the +1 button, the edit dialog, and failures. Most tests
 * start with signIn. The server reads data.json again for each test, and its changes live only in
 * that server's memory. So edits made in one test never reach another, while a relaunch within a
 * test sees them.
 */
package org.cyvolor.shikiapp

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class RatesTest : AppTest() {
    /**
     * The first "+" on screen. In the edit dialog each click raises the score by one. The test
     * below expects the first save to give 10 and a second click to go past what the server
     * accepts.
     */
    private val score get() = rule.onAllNodesWithText("+")[0]

    private fun edit(title: String) {
        rule.onAllNodesWithText(title)[0].performTouchInput { longClick() }
        // The dialog is open once its "Status" label shows.
        waitFor("Status")
    }

    @Test
    fun signedOutShowsThePromptAndSignInShowsTheLists() {
        launch("start_page" to "RATES")
        waitFor("Sign in to see and edit your lists")
        tap("Sign in")
        val authorize = opened().single()
        assertTrue(authorize, authorize.startsWith("${server.url}/oauth/authorize?client_id=${BuildConfig.CLIENT_ID}&redirect_uri=app://login"))
        browse(authorize)
        waitFor("Hollow Crown Academy")
        tap("Watching")
        waitFor("6 / 24")
        tap("Harbor of Stars")
        assertEquals(listOf("${server.url}/animes/1"), opened())
    }

    @Test
    fun mangaToggleShowsTheMangaListInItsWording() {
        signIn()
        waitFor("Hollow Crown Academy")
        // The second toggleable node switches the page to manga.
        rule.onAllNodes(isToggleable())[1].performClick()
        waitFor("Manga list")
        tap("Reading")
        waitFor("Ink and Ember")
        waitFor("Chapters")
    }

    @Test
    fun chosenChipCyclesAscendingDescendingThenChanged() {
        signIn()
        waitFor("Hollow Crown Academy")
        tap("Completed")
        waitFor("Northern Static")
        // Updated, descending: the last changed first
        assertTrue(top("Seven Bells") < top("Northern Static"))
        // The first tap sorts by score one way and the second reverses it.
        tap("Score")
        waitFor("Northern Static")
        assertTrue(top("Northern Static") < top("Seven Bells"))
        tap("Score")
        assertTrue(top("Seven Bells") < top("Northern Static"))
        // A third tap drops the chip, and the order goes back to Updated.
        tap("Score")
        rule.onNode(hasText("Updated") and hasClickAction()).assertIsSelected()
    }

    @Test
    fun plusOneRaisesTheEpisodesOnTheServer() {
        signIn()
        waitFor("Hollow Crown Academy")
        tap("Watching")
        waitFor("6 / 24")
        // Clicks the first clickable node under the one with the title, through its OnClick action
        // rather than a touch.
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasText("Harbor of Stars")))[0]
            .performSemanticsAction(SemanticsActions.OnClick)
        waitFor("7 / 24")
        // Relaunching loads the list from the server again, so "7 / 24" shows the server stored
        // the change. The kept token keeps the user signed in. The start page is unset now, hence
        // the tap on "My lists".
        launch()
        tap("My lists")
        tap("Watching")
        waitFor("7 / 24")
    }

    @Test
    fun editDialogSavesRefusesAndDeletes() {
        signIn()
        waitFor("Hollow Crown Academy")
        tap("Watching")
        edit("Harbor of Stars")
        score.performClick()
        tap("Save")
        waitGone("Status")
        waitFor("10")
        // The server refuses a score above 10: a toast, and the dialog stays
        edit("Harbor of Stars")
        score.performClick()
        tap("Save")
        // A toast is not in the Compose tree, so this polls Robolectric's record of the latest
        // toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong" }
        waitFor("Status")
        tap("Delete")
        waitGone("Harbor of Stars")
        launch()
        tap("My lists")
        tap("Watching")
        // Waiting for another title first makes sure the list has loaded before the removed one is
        // checked as absent.
        waitFor("Winter Courier")
        waitGone("Harbor of Stars")
    }

    @Test
    fun closedProfileShowsItsTextAndOtherFailuresTheErrorScreen() {
        // With this set, the lists answer 403.
        server.closedProfile = true
        signIn()
        waitFor("This profile's lists are closed")
        server.closedProfile = false
        server.failing = true
        // Switching to manga while the server fails shows the error screen. Retry then loads the
        // manga list.
        rule.onAllNodes(isToggleable())[1].performClick()
        waitFor("Something went wrong")
        server.failing = false
        tap("Retry")
        waitFor("The Lamplighter")
    }
}
