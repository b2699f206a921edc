/*
 * Defines the shapes of catalogue items and chat messages that lists and bubbles draw.
 */
package org.cyvolor.shikiapp.shared.models.ui.list

/** What a catalogue list shows of a title. */
interface BasicContent {
    val id: String
    val title: String
    val poster: String
}

data class Content(
    override val id: String,
    override val title: String,
    override val poster: String,
    val score: String?,
) : BasicContent

/** One message of a conversation. */
data class Dialog(val text: String)
