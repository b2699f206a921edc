/*
 * Renders a catalog item's own icon as a small vector image.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.shared.ui.templates.VectorIcon
import org.cyvolor.shikiapp.shared.utils.enums.CatalogItem

@Composable
fun CatalogItemIcon(item: CatalogItem) {
    // Fixed 18 dp size; callers pass no modifier to change it.
    VectorIcon(item.icon, Modifier.size(18.dp))
}
