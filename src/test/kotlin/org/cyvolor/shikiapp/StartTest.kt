/*
 * Checks the first screen (News with its list, the bottom bar and the settings entry that back
 * closes) and that the start page setting takes effect at the next launch.
 */
package org.cyvolor.shikiapp

import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun opensTheNewsPageWithTheBottomBarAndTheSettingsEntry() {
        launch()
        waitFor("News")
        waitFor("Moonlit Relay")
        tap("Settings")
        waitFor("Appearance")
        back()
        waitGone("Appearance")
        waitFor("My lists")
    }

    @Test
    fun startPageSettingChoosesThePageAtStart() {
        launch()
        tap("Settings")
        tap("Start page")
        tap("Calendar")
        launch()
        waitFor("Airing now")
    }
}
