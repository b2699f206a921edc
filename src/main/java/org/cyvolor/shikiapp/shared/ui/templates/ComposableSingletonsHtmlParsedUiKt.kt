/*
 * Keeps one composable lambda in a singleton object, so every caller reuses the same lambda
 * instance, created once when the object is initialized.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.vector_refresh

// Compose singletons for HtmlParsedUi.kt

internal object ComposableSingletonsHtmlParsedUiKt {

    // refreshIcon: @Composable () -> Unit - white vector_refresh icon with 14.dp padding
    val refreshIcon = @Composable {
        // Arguments are positional, so they must stay in VectorIcon's parameter order: resource,
        // modifier, then color.
        VectorIcon(
            Res.drawable.vector_refresh,
            Modifier.padding(14.dp),
            Color.White
        )
    }
}
