/*
 * Draws one chat message as text inside a rounded, tinted surface.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.shared.models.ui.list.Dialog

@Composable
fun MessageBubble(item: Dialog, modifier: Modifier = Modifier) {
    // The outer 8dp is spacing around the bubble, and the inner 12dp separates its edge from the
    // text.
    Surface(modifier.padding(8.dp), MaterialTheme.shapes.medium, MaterialTheme.colorScheme.secondaryContainer) {
        Text(item.text, Modifier.padding(12.dp))
    }
}
