package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.vector_bookmark
import shikiapp.composeapp.generated.resources.vector_check
import shikiapp.composeapp.generated.resources.vector_trash

// Compose lambda singletons for functions in Message.kt

internal object ComposableSingletonsMessageKt {

    // bookmarkIcon: @Composable () -> Unit - vector_bookmark
    val bookmarkIcon = @Composable {
        // Each icon lambda is held once in this object, so every use reuses the same instance
        // instead of creating a new one on each composition.
        VectorIcon(Res.drawable.vector_bookmark)
    }

    // checkIcon: @Composable () -> Unit - vector_check
    val checkIcon = @Composable {
        VectorIcon(Res.drawable.vector_check)
    }

    // trashIcon: @Composable () -> Unit - vector_trash
    val trashIcon = @Composable {
        // This and trashIconButton draw the same icon but are separate vals; editing one leaves
        // the other unchanged.
        VectorIcon(Res.drawable.vector_trash)
    }

    // trashIconButton: @Composable () -> Unit - vector_trash
    val trashIconButton = @Composable {
        VectorIcon(Res.drawable.vector_trash)
    }

    // loadingItem: @Composable LazyItemScope.() -> Unit - LoadingScreen
    val loadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen()
    }

    // loadingMoreItem: @Composable LazyItemScope.() -> Unit - LoadingScreen
    val loadingMoreItem: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen()
    }
}
