/*
 * Holds ready-made composable lambdas for screen slots: icons, text labels, a list divider, a list
 * loading row and async image content. Each one is stored in a top-level property, so all callers
 * share one instance. The receiver type of each lambda (none, RowScope, BoxScope, LazyItemScope or
 * SubcomposeAsyncImageScope) sets which slot parameters it can be passed to. The text lambdas look
 * up their strings with stringResource while composing, so the labels follow the current resource
 * locale.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageContent
import coil3.compose.SubcomposeAsyncImageScope
import org.cyvolor.shikiapp.shared.ui.templates.VectorIcon
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_confirm
import shikiapp.composeapp.generated.resources.text_dismiss
import shikiapp.composeapp.generated.resources.text_enter_message
import shikiapp.composeapp.generated.resources.text_mail
import shikiapp.composeapp.generated.resources.text_pay_attention
import shikiapp.composeapp.generated.resources.text_sure_to_delete_all_notifications
import shikiapp.composeapp.generated.resources.vector_check
import shikiapp.composeapp.generated.resources.vector_exit_app
import shikiapp.composeapp.generated.resources.vector_mail
import shikiapp.composeapp.generated.resources.vector_send
import shikiapp.composeapp.generated.resources.vector_settings
import shikiapp.composeapp.generated.resources.vector_trash

/**
 * Draws nothing and can fill a required slot that should stay blank.
 */
@Suppress("ktlint", "detekt")
public val emptyContent: @Composable () -> Unit = {
}

@Suppress("ktlint", "detekt")
public val exitAppIcon: @Composable () -> Unit = {
  VectorIcon(Res.drawable.vector_exit_app)
}

/**
 * The LazyItemScope receiver lets this fill a lazy list item slot, drawing a divider line between
 * entries.
 */
@Suppress("ktlint", "detekt")
public val itemDivider: @Composable LazyItemScope.() -> Unit = {
  HorizontalDivider()
}

/**
 * Uses the same mail drawable as mailIcon, but the BoxScope receiver lets it fill a badge box's
 * content slot.
 */
@Suppress("ktlint", "detekt")
public val badgeMailIcon: @Composable BoxScope.() -> Unit = {
  VectorIcon(Res.drawable.vector_mail)
}

@Suppress("ktlint", "detekt")
public val settingsIcon: @Composable () -> Unit = {
  VectorIcon(Res.drawable.vector_settings)
}

@Suppress("ktlint", "detekt")
public val mailIcon: @Composable () -> Unit = {
  VectorIcon(Res.drawable.vector_mail)
}

@Suppress("ktlint", "detekt")
public val mailText: @Composable () -> Unit = {
  Text(stringResource(Res.string.text_mail))
}

@Suppress("ktlint", "detekt")
public val trashIcon: @Composable () -> Unit = {
  VectorIcon(Res.drawable.vector_trash)
}

@Suppress("ktlint", "detekt")
public val checkIcon: @Composable () -> Unit = {
  VectorIcon(Res.drawable.vector_check)
}

/**
 * Collects the painter state in a lifecycle-aware way, so this recomposes on each state change.
 * Only Success shows the loaded image. Every other state, including Error, keeps showing a
 * progress indicator.
 */
@Suppress("ktlint", "detekt")
public val subcomposeImageContent: @Composable SubcomposeAsyncImageScope.() -> Unit = {
  when(painter.state.collectAsStateWithLifecycle().value) {
    is AsyncImagePainter.State.Success -> SubcomposeAsyncImageContent()
    else -> CircularProgressIndicator()
  }
}

/**
 * Draws the same drawable as trashIcon.
 */
@Suppress("ktlint", "detekt")
public val trashIconButton: @Composable () -> Unit = {
  VectorIcon(Res.drawable.vector_trash)
}

/**
 * Fills the full item width and centres the spinner horizontally, so it sits in the middle of a
 * lazy list, such as at its end.
 */
@Suppress("ktlint", "detekt")
public val loadingItem: @Composable LazyItemScope.() -> Unit = {
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.Center,
    verticalAlignment = Alignment.Top
  ) {
      // The 16.dp padding on every side gives the indicator room from the row edges.
      CircularProgressIndicator(modifier = Modifier.padding(16.dp))
  }
}

@Suppress("ktlint", "detekt")
public val enterMessageText: @Composable () -> Unit = {
  Text(stringResource(Res.string.text_enter_message))
}

@Suppress("ktlint", "detekt")
public val sendIcon: @Composable () -> Unit = {
  VectorIcon(Res.drawable.vector_send)
}

/**
 * The RowScope receiver fits button content slots. confirmTextButton and confirmTextButton2 draw
 * the same text.
 */
@Suppress("ktlint", "detekt")
public val confirmText: @Composable RowScope.() -> Unit = {
  Text(stringResource(Res.string.text_confirm))
}

/**
 * Shows the dismiss string with the default text style. dismissTextButton and dismissTextButton2
 * render the same.
 */
@Suppress("ktlint", "detekt")
public val dismissText: @Composable RowScope.() -> Unit = {
  Text(stringResource(Res.string.text_dismiss))
}

@Suppress("ktlint", "detekt")
public val confirmTextButton2: @Composable RowScope.() -> Unit = {
  Text(stringResource(Res.string.text_confirm))
}

@Suppress("ktlint", "detekt")
public val dismissTextButton2: @Composable RowScope.() -> Unit = {
  Text(stringResource(Res.string.text_dismiss))
}

@Suppress("ktlint", "detekt")
public val dismissTextButton: @Composable RowScope.() -> Unit = {
  Text(stringResource(Res.string.text_dismiss))
}

@Suppress("ktlint", "detekt")
public val payAttentionText: @Composable () -> Unit = {
  Text(stringResource(Res.string.text_pay_attention))
}

/**
 * This is the only text lambda here that sets a style; the rest use the default Text style.
 */
@Suppress("ktlint", "detekt")
public val deleteAllNotificationsText: @Composable () -> Unit = {
  Text(
    stringResource(Res.string.text_sure_to_delete_all_notifications),
    style = MaterialTheme.typography.bodyLarge
  )
}

/**
 * Shows the same confirm string as confirmText, with a RowScope receiver so it fits a button
 * content slot.
 */
@Suppress("ktlint", "detekt")
public val confirmTextButton: @Composable RowScope.() -> Unit = {
  Text(stringResource(Res.string.text_confirm))
}
