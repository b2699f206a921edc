/*
 * Shows one dialog from a fixed list as a message bubble in a lazy list row, animated through the
 * row's item scope.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.cyvolor.shikiapp.shared.models.ui.list.Dialog

private class UserDialogItemContent(private val items: List<Dialog>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside the list's bounds.
        val dialog = items[index]
        MessageBubble(item = dialog, modifier = with(scope) { Modifier.animateItem() })
    }
}
