package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.vector_bookmark
import shikiapp.composeapp.generated.resources.vector_check
import shikiapp.composeapp.generated.resources.vector_trash

// Compose lambda singletons for functions in Message.kt

internal object ComposableSingletonsMessageKt {

    // lambda515562377: @Composable () -> Unit - vector_bookmark
    val lambda515562377 = @Composable {
        // Each icon lambda is held once in this object, so every use reuses the same instance
        // instead of creating a new one on each composition.
        VectorIcon(Res.drawable.vector_bookmark)
    }

    // lambdaMinus485122670: @Composable () -> Unit - vector_check
    val lambdaMinus485122670 = @Composable {
        VectorIcon(Res.drawable.vector_check)
    }

    // lambda425399104: @Composable () -> Unit - vector_trash
    val lambda425399104 = @Composable {
        // This and lambda120010046 draw the same icon but are separate vals; editing one leaves
        // the other unchanged.
        VectorIcon(Res.drawable.vector_trash)
    }

    // lambda120010046: @Composable () -> Unit - vector_trash
    val lambda120010046 = @Composable {
        VectorIcon(Res.drawable.vector_trash)
    }

    // lambdaMinus1598803309: @Composable LazyItemScope.() -> Unit - LoadingScreen
    val lambdaMinus1598803309: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen()
    }

    // lambda2110725837: @Composable LazyItemScope.() -> Unit - LoadingScreen
    val lambda2110725837: @Composable LazyItemScope.() -> Unit = {
        LoadingScreen()
    }
}
