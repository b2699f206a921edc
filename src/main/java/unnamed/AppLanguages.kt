/*
 * Two language codes, in the order they are listed.
 */
package unnamed

/** The languages that the app's texts come in. */
object AppLanguages {
    val list = listOf("en", "ru")
}
