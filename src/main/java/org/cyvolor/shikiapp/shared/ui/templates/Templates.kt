/*
 * Shared Compose building blocks: an icon drawn from a drawable resource, full-screen loading and
 * error states, a back button, a section title, a poster card and an image loaded by Coil.
 * CalendarOngoingCard puts AnimatedAsyncImage and an optional score badge in a Box and its label
 * under them. ErrorScreen gives its button the caller's retry lambda, so the caller decides what
 * is loaded again. The error and retry texts come from string resources, which the tests find as
 * "Something went wrong" and "Retry".
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import org.cyvolor.shikiapp.shared.screens.LocalCardWidth
import org.cyvolor.shikiapp.shared.screens.subcomposeImageContent
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_error
import shikiapp.composeapp.generated.resources.text_retry
import shikiapp.composeapp.generated.resources.vector_star

@Composable
fun VectorIcon(res: DrawableResource, modifier: Modifier = Modifier, tint: Color = LocalContentColor.current) {
    // The content description is null, so accessibility services skip the icon. The tint defaults
    // to LocalContentColor, so the icon takes the colour of the text around it.
    Icon(painterResource(res), null, modifier, tint)
}

@Composable
fun LoadingScreen() {
    // fillMaxSize centres the spinner in all the space the parent gives, not only in the space the
    // spinner needs.
    Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
fun ErrorScreen(retry: () -> Unit) {
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(Res.string.text_error))
        Button(retry) { Text(stringResource(Res.string.text_retry)) }
    }
}

@Composable
fun NavigationIcon(onBack: () -> Unit) {
    // The AutoMirrored arrow flips in right-to-left layouts.
    IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
}

@Composable
fun ParagraphTitle(text: String) {
    Text(text, Modifier.padding(horizontal = 8.dp), style = MaterialTheme.typography.titleLarge)
}

/** A poster card of a title, LocalCardWidth wide, with its score when it has one. */
@Composable
fun CalendarOngoingCard(label: String, score: String?, imageUrl: String, onClick: () -> Unit) {
    Card(onClick, Modifier.width(LocalCardWidth.current)) {
        Box {
            // The ratio 0.7 makes the height the width divided by 0.7. For example, a card 140 dp
            // wide gets a poster 200 dp tall. Crop fills that box and cuts off what spills over.
            AnimatedAsyncImage(imageUrl, Modifier.fillMaxWidth().aspectRatio(0.7f), ContentScale.Crop)
            // A null or blank score shows no badge. The Box draws the badge over the poster's
            // top-start corner.
            if (!score.isNullOrBlank()) Surface(Modifier.padding(4.dp), MaterialTheme.shapes.small) {
                Row(Modifier.padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The star keeps this fixed colour whatever the theme.
                    VectorIcon(Res.drawable.vector_star, Modifier.size(14.dp), Color(0xFFFFC319))
                    Text(score, style = MaterialTheme.typography.labelMedium)
                }
            }
        }
        // Long labels are cut with an ellipsis after two lines.
        Text(label, Modifier.padding(8.dp), maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
    }
}

/** An image loaded by Coil, faded in, with a spinner until it is there. */
@Composable
fun AnimatedAsyncImage(url: String, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Fit) {
    SubcomposeAsyncImage(
        model = ImageRequest.Builder(LocalContext.current).data(url).crossfade(true).build(),
        contentDescription = null,
        modifier = modifier,
        contentScale = contentScale,
        content = subcomposeImageContent
    )
}
