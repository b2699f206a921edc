/*
 * Shows the signed-in user's anime or manga rate lists: a horizontal pager with one tab per
 * WatchStatus, a row of sort chips, and a lazy list of cards on each page. Data comes from
 * UserRateViewModel's flows (response, orderState, rates, newRate, type), collected with the
 * lifecycle. User actions go back into view model methods such as setLinkedType, setSorting,
 * selectRate, increment, update and delete. A UserRateState from rememberRateState is shared by
 * every card and by the event collector, which dismisses it after a save. Each status keeps its
 * own LazyListState outside the pager, so each page keeps its scroll position and can be reset
 * when sorting changes.
 */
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
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconToggleButton
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.shared.models.states.SortingState
import org.cyvolor.shikiapp.shared.models.states.UserRateState
import org.cyvolor.shikiapp.shared.models.states.UserRateUiEvent
import org.cyvolor.shikiapp.shared.models.states.rememberRateState
import org.cyvolor.shikiapp.shared.models.ui.UserRate
import org.cyvolor.shikiapp.shared.models.viewModels.UserRateViewModel
import org.cyvolor.shikiapp.shared.network.response.RatesResponse
import org.cyvolor.shikiapp.shared.ui.templates.AnimatedAsyncImage
import org.cyvolor.shikiapp.shared.ui.templates.DialogEditRate
import org.cyvolor.shikiapp.shared.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.shared.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.shared.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.shared.utils.rememberToastState
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.OrderDirection
import org.cyvolor.shikiapp.shared.utils.enums.OrderRates
import org.cyvolor.shikiapp.shared.utils.enums.WatchStatus
import org.cyvolor.shikiapp.shared.utils.extensions.pairwise
import org.cyvolor.shikiapp.shared.utils.navigation.LocalBarVisibility
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import shikiapp.composeapp.generated.resources.edit
import shikiapp.composeapp.generated.resources.text_episodes
import shikiapp.composeapp.generated.resources.text_login_to_modify_lists
import shikiapp.composeapp.generated.resources.text_profile_closed
import shikiapp.composeapp.generated.resources.text_rate_chapters
import shikiapp.composeapp.generated.resources.vector_arrow_down
import shikiapp.composeapp.generated.resources.vector_arrow_up
import shikiapp.composeapp.generated.resources.vector_no_profile
import shikiapp.composeapp.generated.resources.vector_star

/**
 * The icon and content lambdas below are top-level vals, so each is a single instance that is
 * passed on every recomposition instead of a new lambda being built inline.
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
 * Drawn over a card while that rate is being edited. The clickable with an empty body takes taps
 * inside the card's bounds so they do nothing, and the centred spinner signals that the edit is in
 * progress.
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
 * fillParentMaxSize is only available in LazyItemScope; it sizes this single item to the
 * LazyColumn's viewport, so the empty text sits in the middle of the page instead of at the top.
 */
private val emptyItem: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier.fillParentMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(stringResource(Res.string.text_empty))
    }
}

/**
 * Screen entry point: it picks a whole-screen layout from the response state and connects view
 * model flows, pager, per-page list states and one-shot UI events.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserRates(
    onNavigate: (Screen) -> Unit,
    onBack: () -> Unit
) {
    val visibility = LocalBarVisibility.current
    val toast = rememberToastState()


    // The factory lambda builds the view model with a SavedStateHandle created from the creation
    // extras; the instance is scoped to the nearest ViewModelStoreOwner and is kept across
    // recompositions.
    val ratesViewModel = viewModel { UserRateViewModel(createSavedStateHandle()) }

    val response by ratesViewModel.response.collectAsStateWithLifecycle()
    val orderState by ratesViewModel.orderState.collectAsStateWithLifecycle()

    val coroutineScope = rememberCoroutineScope()
    // The page count equals the number of WatchStatus entries, so page index N is
    // WatchStatus.entries[N]; tabs, list states and the rates map lookup all rely on this mapping.
    val pagerState = rememberPagerState { WatchStatus.entries.size }


    // rememberLazyListState is called once per status in a fixed order on every composition. The
    // list only stays valid because the entry count is constant; putting these calls behind a
    // condition would shift remembered slots between states.
    val listStates = WatchStatus.entries.map { rememberLazyListState() }

    val state = rememberRateState()


    val list by ratesViewModel.rates.collectAsStateWithLifecycle()
    val rate by ratesViewModel.newRate.collectAsStateWithLifecycle()

    val type by ratesViewModel.type.collectAsStateWithLifecycle()

    // Runs once when the screen enters composition and passes !editable to the bar visibility
    // holder; the same flag decides below whether a back icon or the anime/manga toggles appear.
    LaunchedEffect(Unit) {
        visibility.toggle(!ratesViewModel.editable)
    }
    // Uses the (old, new) pairs from pairwise: when the linked type actually changes while the
    // pager is on or heading to the last page, it animates back to page 0. With N statuses, the
    // last page is N - 1.
    LaunchedEffect(type) {
        snapshotFlow { type }
            .pairwise()
            .collectLatest { (old, new) ->
                if (old != new && pagerState.targetPage == WatchStatus.entries.size - 1) {
                    pagerState.animateScrollToPage(0)
                }
            }
    }

    // Whenever the sorting state differs from its previous value, only the list on the pager's
    // target page is scrolled to item 0, so the reordered list starts at the top; the other pages
    // keep their offsets.
    LaunchedEffect(Unit) {
        snapshotFlow { orderState }
            .pairwise()
            .collectLatest { (old, new) ->
                if (old != new) {
                    listStates[pagerState.targetPage].animateScrollToItem(0)
                }
            }
    }

    // Handles one-shot view model events: Saved ends the edit state held in UserRateState, and
    // Error shows the toast. collectLatest cancels an unfinished handler if a newer event arrives.
    LaunchedEffect(ratesViewModel.rateUiEvent) {
        ratesViewModel.rateUiEvent.collectLatest {
            when (it) {
                UserRateUiEvent.Saved ->  state.dismiss()
                UserRateUiEvent.Error -> toast.show()
            }
        }
    }



    // Error replaces the whole screen with a retry that calls loadRates. Loading, NoAccess and
    // Success share one Scaffold, so the top bar and type toggles stay in place while only the
    // body changes. Unlogged shows the sign-in prompt.
    when (response) {
        RatesResponse.Error -> ErrorScreen(ratesViewModel::loadRates)

        RatesResponse.Loading, RatesResponse.NoAccess, is RatesResponse.Success -> {

            Scaffold(
                topBar = {
                    TopAppBar(
                        title = {
                            Text(stringResource(type.listTitle))
                        },
                        navigationIcon = { if (!ratesViewModel.editable) NavigationIcon(onBack) },
                        actions = {
                            if (ratesViewModel.editable) {
                                // onCheckedChange ignores the new checked value, so tapping the
                                // already selected type calls setLinkedType again with the same
                                // type.
                                FilledIconToggleButton(
                                    checked = type == LinkedType.ANIME,
                                    onCheckedChange = { ratesViewModel.setLinkedType(LinkedType.ANIME) },
                                    content = animeIcon
                                )
                                FilledIconToggleButton(
                                    checked = type == LinkedType.MANGA,
                                    onCheckedChange = { ratesViewModel.setLinkedType(LinkedType.MANGA) },
                                    content = mangaIcon
                                )
                            }
                        }
                    )
                }
            ) { paddingValue ->
                if(response == RatesResponse.Loading) LoadingScreen()
                else if (response == RatesResponse.NoAccess) Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) { Text(stringResource(Res.string.text_profile_closed)) }
                else
                    Column(
                        modifier = Modifier.padding(paddingValue),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The indicator follows currentPage, while each Tab's selected flag uses
                        // targetPage, so the tab text is highlighted as soon as a swipe or tap
                        // settles on a target. scrollToPage jumps without animation.
                        PrimaryScrollableTabRow(
                            selectedTabIndex = pagerState.currentPage,
                            edgePadding = 8.dp
                        ) {
                            WatchStatus.entries.forEach {
                                Tab(
                                    selected = pagerState.targetPage == it.ordinal,

                                    onClick = {
                                        coroutineScope.launch {
                                            pagerState.scrollToPage(it.ordinal)
                                        }
                                    },
                                    text = { Text(stringResource(type.getWatchStatusTitle(it))) }
                                )
                            }
                        }
                        LazyRow(
                            contentPadding = PaddingValues(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            items(
                                OrderRates.entries
                            ) {
                                SortChip(
                                    order = it,
                                    state = orderState,
                                    type = type
                                ) {
                                    // Tapping chips cycles through sort states. A different order
                                    // starts ascending. The same order while ascending becomes
                                    // descending. The same order while descending falls back to
                                    // CHANGED descending. For example, three taps on one chip give
                                    // ascending, then descending, then CHANGED descending. For the
                                    // CHANGED chip while descending, the last branch sets the same
                                    // state again.
                                    if (orderState.order != it) {
                                        ratesViewModel.setSorting(it, OrderDirection.ASCENDING)
                                    } else {
                                        // Переключаем напрваление или сбрасываем сортировку
                                        when (orderState.direction) {
                                            OrderDirection.ASCENDING -> {
                                                ratesViewModel.setSorting(
                                                    it,
                                                    OrderDirection.DESCENDING
                                                )
                                            }

                                            OrderDirection.DESCENDING -> {
                                                ratesViewModel.setSorting(
                                                    OrderRates.CHANGED,
                                                    OrderDirection.DESCENDING
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Each page looks up its status in the rates map; a status with no entry
                        // gets an empty list, and UserRateList then shows the centred empty
                        // message.
                        HorizontalPager(
                            state = pagerState,

                            ) { page ->
                            val orderedList = list[WatchStatus.entries[page]] ?: emptyList()

                            // Both the per-page list state and the shared rate state are passed
                            // down, so the cards on all pages read the same editing and
                            // incrementing flags.
                            UserRateList(
                                rates = orderedList,
                                rateState = state,
                                listState = listStates[page],
                                getRate = ratesViewModel::selectRate,
                                type = type,
                                editable = ratesViewModel.editable,
                                increment = ratesViewModel::increment
                            ) {
                                onNavigate(it)
                            }
                        }
                    }
            }
        }

        RatesResponse.Unlogged -> UnloggedScreen(onNavigate)
    }
    // Placed outside the response branches, so the edit dialog can appear over any of them while
    // showEditDialog is true; dismissing it calls toggleDialog.
    if (ratesViewModel.showEditDialog) DialogEditRate(
        rate = rate,
        linkedType = type,
        isManga = true,
        onEvent = ratesViewModel::onEvent,
        update = ratesViewModel::update,
        delete = ratesViewModel::delete
    ) { ratesViewModel.toggleDialog() }
}

/**
 * A centred prompt with an icon, a message and a button that navigates to Screen.Profile through
 * the caller's onNavigate.
 */
@Composable
private fun UnloggedScreen(onNavigate: (Screen) -> Unit) {
    Box(
        modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp, vertical = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                painter = painterResource(Res.drawable.vector_no_profile),
                contentDescription = null,
                modifier = Modifier.size(96.dp)
            )
            Text(
                stringResource(
                    Res.string.text_login_to_modify_lists
                ),
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center
            )
            FilledTonalButton(
                onClick = { onNavigate(Screen.Profile) },
                content = profileButtonContent
            )
        }
    }
}

/**
 * Shows watched episodes (anime) or read chapters (manga) against the total, with a progress bar
 * and, for editable lists, a button that increments the count.
 */
@Composable
private fun Progress(
    rate: UserRate,
    type: LinkedType,
    editable: Boolean,
    rateState: UserRateState,
    onIncrement: (Long) -> Unit,
) {
    // The flag is looked up by rate id in the shared state, so a spinner only replaces the button
    // on the card being incremented.
    val isLoading = rateState.isIncrementing(rate.id)

    val episodes = if (type == LinkedType.ANIME) rate.episodes else rate.chapters
    val full = if (type == LinkedType.ANIME) rate.fullEpisodes else rate.fullChapters


    // The pair holds (fraction or null, shown total). The total is parsed with toIntOrNull. For
    // example, 6 of "12" gives (0.5f, 12) and the text "6 / 12". A total of "0" gives (0f, 0),
    // which avoids dividing by zero. A non-numeric total gives (null, "?"), so the bar is hidden
    // and the text reads "6 / ?".
    val ratio = full.toIntOrNull()?.let {
        if (it > 0) episodes.toFloat() / it else 0f
    } to (full.toIntOrNull() ?: "?")

    Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(if (type == LinkedType.ANIME) Res.string.text_episodes else Res.string.text_rate_chapters),
                style = MaterialTheme.typography.bodySmall,
            )

            Text(
                "$episodes / ${ratio.second}",
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold),
            )
        }
        Spacer(Modifier.height(4.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The bar is drawn only when the fraction exists. coerceIn keeps values above the
            // total within range; for example, 15 of 12 gives 1.25f, which is drawn as 1f.
            ratio.first?.let {
                LinearProgressIndicator(
                    progress = { it.coerceIn(0f, 1f) },
                    modifier = Modifier
                        .weight(1f).height(8.dp).clip(CircleShape),
                    drawStopIndicator = {}
                )
            }
            // The increment control appears only on editable lists and when the status string
            // equals "WATCHING", ignoring case. AnimatedContent switches between the spinner and
            // the button as isLoading flips, and the button passes rate.id to onIncrement.
            if (editable && rate.status.equals("WATCHING", true)) AnimatedContent(
                targetState = isLoading
            ) {
                if (it) CircularProgressIndicator(modifier = Modifier.size(32.dp))
                else FilledTonalIconButton({ onIncrement(rate.id) }, modifier = Modifier.size(32.dp)) {
                    VectorIcon(Res.drawable.edit, Modifier.size(16.dp))
                }
            }
        }
    }
}

/**
 * A fixed-height card with the poster on the left and title, kind, score and progress on the
 * right. A scrim covers it while its rate is being edited.
 */
@Composable
fun UserRateCard(
    rate: UserRate,
    type: LinkedType,
    editable: Boolean,
    rateState: UserRateState,
    modifier: Modifier = Modifier,
    onGetRate: (UserRate) -> Unit,
    onIncrement: (Long) -> Unit,
    onNavigate: (Screen) -> Unit,
) {
    Box(modifier.height(175.dp), contentAlignment = Alignment.Center) {
        // Clicks are disabled while this rate is being edited. A long click hands the rate to
        // onGetRate only on editable lists, and a plain click navigates to the screen that
        // type.navigateTo builds from contentId.
        Row(
            modifier = Modifier.fillMaxSize().combinedClickable(
                enabled = rateState.isEditing(rate.id).not(),
                onLongClick = { if (editable) onGetRate(rate) },
                onClick = { onNavigate(type.navigateTo(rate.contentId)) }).padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            AnimatedAsyncImage(
                url = rate.poster,
                modifier = Modifier.width(100.dp).fillMaxHeight()
                    .clip(MaterialTheme.shapes.medium).border(
                        width = 0.5.dp,
                        color = MaterialTheme.colorScheme.onSurface,
                        shape = MaterialTheme.shapes.medium
                    ),
                contentScale = ContentScale.Crop
            )

            Column(Modifier.fillMaxHeight()) {
                Text(
                    rate.title,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                )
                Spacer(Modifier.height(4.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(stringResource(rate.kind), style = MaterialTheme.typography.bodySmall)
                }

                Spacer(Modifier.height(8.dp))
                // The star and score row is left out when the score is zero or below, so unrated
                // entries show no score.
                if (rate.score > 0) Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    VectorIcon(
                        Res.drawable.vector_star,
                        Modifier.size(18.dp),
                        Color(0xFFFFC319),
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        rate.scoreString,
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold)
                    )
                }
                // This weighted spacer takes the free height of the fixed 175.dp card, which pins
                // the progress block to the bottom whatever the title length.
                Spacer(Modifier.weight(1f))
                Progress(
                    rate = rate,
                    type = type,
                    editable = editable,
                    rateState = rateState,
                    onIncrement = onIncrement,
                )
            }
        }
        // Fades the scrim in and out over the whole card as the rate's editing flag in rateState
        // changes.
        AnimatedVisibility(
            visible = rateState.isEditing(rate.id),
            enter = fadeIn(),
            exit = fadeOut(),
            content = scrimOverlay
        )
    }
}


/**
 * A lazy list for one status page that shows either a single empty-state item or one card per
 * rate.
 */
@Composable
private fun UserRateList(
    rates: List<UserRate>,
    rateState: UserRateState,
    listState: LazyListState,
    getRate: (UserRate) -> Unit,
    type: LinkedType,
    editable: Boolean,
    increment: (Long) -> Unit,
    onNavigate: (Screen) -> Unit,
) {
    LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
        // Items are keyed by rate id, so item state stays with the same rate when sorting reorders
        // the list; ids must be unique within one list, or LazyColumn rejects the duplicate keys.
        if (rates.isEmpty()) item(content = emptyItem)
        else items(rates, key = { it.id }) {
            UserRateCard(
                rate = it,
                type = type,
                editable = editable,
                rateState = rateState,
                onGetRate = getRate,
                onIncrement = increment,
                onNavigate = onNavigate
            )

        }
    }
}

/**
 * A filter chip for one sort order. It is selected when the state's order matches, and it shows an
 * up or down arrow for the current direction only while selected.
 */
@Composable
fun SortChip(
    order: OrderRates,
    state: SortingState,
    type: LinkedType,
    onClick: () -> Unit,
) {
    // For manga the label uses titleManga when it is not null and falls back to title otherwise;
    // anime always uses title.
    FilterChip(
        selected = state.order == order,
        onClick = onClick,
        label = {
            Text(
                text = stringResource(
                    if (type == LinkedType.ANIME) order.title
                    else order.titleManga ?: order.title
                )
            )
        },
        leadingIcon = {
            if (state.order == order) {
                Icon(
                    painter = painterResource(
                        when (state.direction) {
                            OrderDirection.ASCENDING -> Res.drawable.vector_arrow_up
                            OrderDirection.DESCENDING -> Res.drawable.vector_arrow_down

                        }
                    ),
                    contentDescription = null
                )
            }
        }
    )
}
