/*
 * Draws paged title lists and the news page built from them. NewsScreen makes a pager for the
 * updates feed and collects it into LazyPagingItems. It passes these, with list and grid states,
 * to CatalogList, which picks the layout from the window width and the list-view setting. Tapping
 * an item turns it into an anime or manga screen and hands that screen to onNavigate.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.window.core.layout.WindowSizeClass.Companion.WIDTH_DP_MEDIUM_LOWER_BOUND
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.models.ui.list.BasicContent
import org.cyvolor.shikiapp.shared.network.updatesPager
import org.cyvolor.shikiapp.shared.ui.templates.AnimatedAsyncImage
import org.cyvolor.shikiapp.shared.ui.templates.CalendarOngoingCard
import org.cyvolor.shikiapp.shared.utils.enums.CatalogItem
import org.cyvolor.shikiapp.shared.utils.enums.ListView
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_news

/** A paged list of titles: a column on compact widths when the list-view setting says so, a grid otherwise. */
@Composable
fun CatalogList(
    item: CatalogItem,
    items: LazyPagingItems<BasicContent>,
    listState: LazyListState,
    gridState: LazyGridState,
    padding: PaddingValues,
    isCompact: Boolean,
    onNavigate: (Screen) -> Unit,
) {
    // ListView.COLUMN is used until the stored setting arrives.
    val listView by preferences.listViewFlow.collectAsStateWithLifecycle(ListView.COLUMN)
    // The catalogue kind decides the screen: ANIME opens Screen.Anime with the item's id, and any
    // other kind opens Screen.Manga.
    val open = { content: BasicContent ->
        onNavigate(if (item == CatalogItem.ANIME) Screen.Anime(content.id) else Screen.Manga(content.id))
    }
    // Both scroll states are passed in and kept by the caller, so each layout keeps its own
    // position when the width or the setting flips between them.
    if (isCompact && listView == ListView.COLUMN) LazyColumn(state = listState, contentPadding = padding) {
        // Reading items[index] tells Paging which positions are in view, and that is what triggers
        // the next page. A null slot is a placeholder and draws nothing.
        items(items.itemCount) { index ->
            items[index]?.let { content ->
                ListItem(
                    headlineContent = { Text(content.title) },
                    modifier = Modifier.clickable { open(content) },
                    leadingContent = {
                        AnimatedAsyncImage(content.poster, Modifier.size(56.dp, 80.dp), ContentScale.Crop)
                    },
                    trailingContent = { CatalogItemIcon(item) }
                )
            }
        }
    } else LazyVerticalGrid(
        GridCells.Adaptive(LocalCardWidth.current),
        state = gridState,
        contentPadding = padding,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Adaptive columns are at least LocalCardWidth wide. For example, 400dp with 120dp cards
        // and 8dp gaps gives (400 + 8) / (120 + 8) = 3 columns.
        items(items.itemCount) { index ->
            items[index]?.let { content -> CalendarOngoingCard(content.title, null, content.poster) { open(content) } }
        }
    }
}

/** The news page: the site's updates feed. */
@Composable
fun NewsScreen(onNavigate: (Screen) -> Unit) {
    // remember keeps one pager while this screen stays in composition, so a recomposition doesn't
    // restart the feed. Leaving the page and returning makes a new one.
    val items = remember { updatesPager() }.collectAsLazyPagingItems()
    // Compact means narrower than WIDTH_DP_MEDIUM_LOWER_BOUND, so wider windows always get the
    // grid.
    Scaffold(topBar = { TopAppBar(title = { Text(stringResource(Res.string.text_news)) }) }) { padding ->
        @Suppress("UNCHECKED_CAST")
        CatalogList(
            CatalogItem.ANIME,
            items as LazyPagingItems<BasicContent>,
            rememberLazyListState(),
            rememberLazyGridState(),
            padding,
            !currentWindowAdaptiveInfo().windowSizeClass.isWidthAtLeastBreakpoint(WIDTH_DP_MEDIUM_LOWER_BOUND),
            onNavigate
        )
    }
}
