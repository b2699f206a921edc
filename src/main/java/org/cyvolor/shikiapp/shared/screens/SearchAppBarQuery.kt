/*
 * Runs onSearch with the new query only when it changed.
 */
package org.cyvolor.shikiapp.shared.screens

fun handleSearchQuery(pair: Pair<String, String>, onSearch: (String) -> Unit) {
    val (oldQuery, query) = pair
    if (oldQuery != query) {
        onSearch(query)
    }
}
