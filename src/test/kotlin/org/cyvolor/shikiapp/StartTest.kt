package org.cyvolor.shikiapp

import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun showsTheNewsPageWithTheBottomBar() {
        launch()
        waitFor("News")
        waitFor("Harbor of Stars")
        waitFor("Calendar")
        waitFor("My lists")
    }
}
