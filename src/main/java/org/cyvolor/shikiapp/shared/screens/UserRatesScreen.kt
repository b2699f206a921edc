package org.cyvolor.shikiapp.shared.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.cyvolor.shikiapp.shared.ui.templates.VectorIcon
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_empty
import shikiapp.composeapp.generated.resources.text_to_profile
import shikiapp.composeapp.generated.resources.vector_add
import shikiapp.composeapp.generated.resources.vector_anime
import shikiapp.composeapp.generated.resources.vector_keyboard_arrow_right
import shikiapp.composeapp.generated.resources.vector_manga

/**
 * Shared top-level lambdas give every caller the same instance instead of a new one per call. A
 * null contentDescription leaves these icons unannounced by accessibility services.
 */
private val animeIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(Res.drawable.vector_anime),
        contentDescription = null,
    )
}

private val mangaIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(Res.drawable.vector_manga),
        contentDescription = null,
    )
}

private val profileButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.text_to_profile))
    VectorIcon(Res.drawable.vector_keyboard_arrow_right)
}

private val addIcon: @Composable () -> Unit = {
    VectorIcon(Res.drawable.vector_add)
}

/**
 * Receiver type lets this be passed directly as AnimatedVisibility content. It covers the whole
 * parent at 30% scrim alpha while the spinner shows.
 */
private val scrimOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
    Box(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.3f))
            .clickable {
                // Consume clicks to prevent them from being passed through
            },
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            color = MaterialTheme.colorScheme.onPrimary
        )
    }
}

/**
 * fillParentMaxSize sizes this single item to the lazy list's viewport, so the empty text sits
 * centered on screen rather than at the top.
 */
private val emptyItem: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier.fillParentMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(stringResource(Res.string.text_empty))
    }
}
