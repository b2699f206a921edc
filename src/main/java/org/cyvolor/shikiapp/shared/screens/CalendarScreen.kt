/*
 * Renders the anime calendar screen. A top bar with a refresh action sits over two tabs that are
 * kept in step with a horizontal pager, and the body is chosen from the view model's response: a
 * loading view, the calendar, or an error view whose retry reloads. On success, CalendarView fills
 * the pager pages with AnimeSection rows. A full-screen overlay for anime updates,
 * AnimeUpdatesFull, slides in over everything when the saveable showPopup flag is set. That flag
 * is set by the updates section's info icon and cleared by back navigation or the overlay's
 * navigation icon, and each change is also forwarded to the bar-visibility holder.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.window.core.layout.WindowSizeClass.Companion.WIDTH_DP_MEDIUM_LOWER_BOUND
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.shared.models.ui.AnimeCalendar
import org.cyvolor.shikiapp.shared.models.ui.list.BasicContent
import org.cyvolor.shikiapp.shared.models.ui.list.Content
import org.cyvolor.shikiapp.shared.models.viewModels.CalendarViewModel
import org.cyvolor.shikiapp.shared.network.response.Response
import org.cyvolor.shikiapp.shared.ui.templates.CalendarOngoingCard
import org.cyvolor.shikiapp.shared.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.shared.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.shared.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.shared.ui.templates.ParagraphTitle
import org.cyvolor.shikiapp.shared.utils.enums.CatalogItem
import org.cyvolor.shikiapp.shared.utils.navigation.LocalBarVisibility
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_airing
import shikiapp.composeapp.generated.resources.text_calendar
import shikiapp.composeapp.generated.resources.text_featured
import shikiapp.composeapp.generated.resources.text_random
import shikiapp.composeapp.generated.resources.text_schedule
import shikiapp.composeapp.generated.resources.text_updates_anime

/**
 * Read by AnimeSection to pick a horizontal LazyRow (true) or a wrapping FlowRow (false); true is
 * the fallback when no provider is above the reader.
 */
val LocalCompactScreen = compositionLocalOf { true }
/**
 * CalendarScreen provides 120.dp on compact widths and 160.dp otherwise, so readers outside that
 * provider get the 120.dp default.
 */
val LocalCardWidth = compositionLocalOf { 120.dp }


@Composable
fun CalendarScreen(
    onNavigate: (Screen) -> Unit
) {
    val visibility = LocalBarVisibility.current
    val windowSize = currentWindowAdaptiveInfo().windowSizeClass
    // Compact means the window is narrower than the medium width breakpoint, so phones in portrait
    // get the LazyRow layout.
    val compactScreen = !windowSize.isWidthAtLeastBreakpoint(WIDTH_DP_MEDIUM_LOWER_BOUND)

    // The factory lambda runs only when no CalendarViewModel is stored yet for this owner, so the
    // same instance and its loaded data survive recomposition.
    val model = viewModel { CalendarViewModel() }
    val response by model.response.collectAsStateWithLifecycle()
    val coroutineScope = rememberCoroutineScope()

    // Order matters: index 0 is shown as pager page 0 (featured sections) and index 1 as page 1
    // (schedule) in CalendarView.
    val tabs = arrayOf(stringResource(Res.string.text_featured), stringResource(Res.string.text_schedule))
    val pagerState = rememberPagerState(pageCount = { tabs.size })

    // Saveable, so an open updates overlay stays open after configuration changes.
    var showPopup by rememberSaveable { mutableStateOf(false) }
    // Keyed on showPopup, so the effect restarts on every change and passes the new value to the
    // bar-visibility holder, including the initial false.
    LaunchedEffect(showPopup) {
        visibility.toggle(showPopup)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(Res.string.text_calendar)) },
                actions = {
                    IconButton(onClick = model::loadData) {
                        Icon(Icons.Outlined.Refresh, null)
                    }
                }
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding)) {
            // The indicator follows currentPage while each Tab's selected flag uses targetPage, so
            // a tab reads as selected as soon as a page animation toward it starts.
            PrimaryTabRow(pagerState.currentPage) {
                tabs.forEachIndexed { index, title ->
                    Tab(
                        pagerState.targetPage == index,
                        { coroutineScope.launch { pagerState.animateScrollToPage(index) } },
                        text = { Text(title) }
                    )
                }
            }
            when (val state = response) {
                is Response.Loading -> LoadingScreen()
                is Response.Success -> {
                    CompositionLocalProvider(
                        LocalCompactScreen provides compactScreen,
                        LocalCardWidth provides if (compactScreen) 120.dp else 160.dp
                    ) {
                        // Opening the overlay only flips showPopup; the overlay itself is composed
                        // below, outside the Scaffold.
                        CalendarView(state.data, pagerState, { showPopup = true }, onNavigate)
                    }
                }

                is Response.Error -> ErrorScreen(model::loadData)
            }
        }
    }

    // The safe cast yields null while loading or after an error, so the overlay is removed from
    // composition whenever data is not available.
    val calendar = (response as? Response.Success)?.data
    if (calendar != null) {
        // This creates its own LazyPagingItems from the same updates flow, separate from the
        // instance collected inside CalendarView.
        val items = calendar.updates.collectAsLazyPagingItems()
        // Only the compact flag is provided here, so anything in the overlay that reads
        // LocalCardWidth gets the 120.dp default.
        CompositionLocalProvider(LocalCompactScreen provides compactScreen) {
            AnimeUpdatesFull(items, showPopup, onNavigate) { showPopup = false }
        }
    }
}

@Composable
private fun CalendarView(
    calendar: AnimeCalendar,
    pagerState: PagerState,
    onShow: () -> Unit,
    onNavigate: (Screen) -> Unit
) {
    val updates = calendar.updates.collectAsLazyPagingItems()

    // Page numbers map to the tab order; any page other than 0 or 1 renders nothing.
    HorizontalPager(pagerState) { page ->
        when (page) {
            0 -> {
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    item {
                        // The info icon on this section navigates to the catalog filtered to the
                        // user's list rather than opening the overlay.
                        AnimeSection(
                            label = stringResource(Res.string.text_airing),
                            itemCount = calendar.trending.size,
                            { calendar.trending[it] },
                            onNavigate = onNavigate,
                            onIconClick = { onNavigate(Screen.Catalog(onList = true)) }
                        )
                    }
                    item {
                        AnimeSection(
                            label = stringResource(Res.string.text_random),
                            itemCount = calendar.random.size,
                            { calendar.random[it] },
                            onNavigate = onNavigate
                        )
                    }
                    item {
                        AnimeSection(
                            label = stringResource(Res.string.text_updates_anime),
                            itemCount = updates.itemCount.coerceAtMost(12),
                            { updates[it] },
                            onNavigate = onNavigate,
                            showScore = false,
                            isLoading = updates.loadState.refresh is LoadState.Loading,
                            onIconClick = onShow
                        )
                    }
                }
            }

            1 -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // One section per schedule entry, labelled with its date string. The list
                    // preserves the schedule's order.
                    calendar.schedule.forEach {
                        item {
                            AnimeSection(
                                label = it.date,
                                itemCount = it.animes.size,
                                { index -> it.animes[index] },
                                onNavigate = onNavigate,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun AnimeSection(
    label: String,
    itemCount: Int,
    getItem: (Int) -> Content?,
    onNavigate: (Screen) -> Unit,
    isLoading: Boolean = false,
    showScore: Boolean = true,
    onIconClick: (() -> Unit)? = null
) {
    val compactScreen = LocalCompactScreen.current

    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            ParagraphTitle(label)

            // The 48dp spacer stands in for the icon button so the header keeps the same height
            // whether or not an icon is shown.
            if (onIconClick == null) {
                Spacer(Modifier.size(48.dp))
            } else {
                IconButton(onIconClick) {
                    Icon(Icons.Outlined.Info, null)
                }
            }
        }

        when {
            // isLoading is checked first, so it overrides both layouts.
            isLoading -> LoadingScreen()

            compactScreen -> {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Cards are composed lazily as they scroll into view; indices for which
                    // getItem returns null draw nothing.
                    items(itemCount) { index ->
                        getItem(index)?.let { item ->
                            CalendarOngoingCard(
                                label = item.title,
                                score = if (showScore) item.score else null,
                                imageUrl = item.poster
                            ) {
                                onNavigate(Screen.Anime(item.id))
                            }
                        }
                    }
                }
            }
            else -> {
                // On wider windows every card is composed at once and wrapped into rows with 16dp
                // gaps.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Same card and null-skip rules as the compact branch, applied eagerly to
                    // every index.
                    for (i in 0 until itemCount) {
                        getItem(i)?.let { item ->
                            CalendarOngoingCard(
                                label = item.title,
                                score = if (showScore) item.score else null,
                                imageUrl = item.poster
                            ) {
                                onNavigate(Screen.Anime(item.id))
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun AnimeUpdatesFull(
    items: LazyPagingItems<Content>,
    isVisible: Boolean,
    onNavigate: (Screen) -> Unit,
    onHide: () -> Unit
) {
    // zIndex 10 draws the overlay above the screen content composed earlier, and the slide offsets
    // use the full width so it enters from and leaves to the right edge.
    AnimatedVisibility(
        visible = isVisible,
        modifier = Modifier.zIndex(10f),
        enter = slideInHorizontally { it },
        exit = slideOutHorizontally { it }
    ) {
        // Back handling is enabled only while visible, so a completed back gesture clears
        // showPopup through onHide instead of leaving the screen.
        NavigationBackHandler(
            state = rememberNavigationEventState(NavigationEventInfo.None),
            isBackEnabled = isVisible,
            onBackCompleted = onHide,
        )

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(Res.string.text_updates_anime)) },
                    navigationIcon = {
                        NavigationIcon(onHide)
                    }
                )
            }
        ) {
            // The Scaffold's inner padding is applied to the Box, and the top padding is also
            // passed to CatalogList as content padding.
            Box(
                modifier = Modifier.padding(it),
                contentAlignment = Alignment.TopStart
            ) {
                // Generic type arguments are erased at runtime, so this cast of the paging items
                // from Content to BasicContent is not checked at this point.
                @Suppress("UNCHECKED_CAST")
                CatalogList(
                    CatalogItem.ANIME,
                    items as LazyPagingItems<BasicContent>,
                    rememberLazyListState(),
                    rememberLazyGridState(),
                    PaddingValues(top = it.calculateTopPadding()),
                    LocalCompactScreen.current,
                    onNavigate
                )
            }
        }
    }
}
