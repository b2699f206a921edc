/*
 * Loads, sorts and edits a user's anime or manga list. The rates arrive as one list in all, and
 * rates combines it with the sort choice into groups by status. Changing the order therefore never
 * refetches, while changing the type does. Edits go through newRate: selectRate seeds it, onEvent
 * replaces it on each dialog change, and update or delete send it to the server and patch all in
 * place. Results reach the UI through response, the snapshot fields and a buffered event channel
 * read as a flow.
 */
package org.cyvolor.shikiapp.shared.models.viewModels

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.models.states.SortingState
import org.cyvolor.shikiapp.shared.models.states.UserRateState
import org.cyvolor.shikiapp.shared.models.states.UserRateUiEvent
import org.cyvolor.shikiapp.shared.models.ui.UserRate
import org.cyvolor.shikiapp.shared.network.HttpException
import org.cyvolor.shikiapp.shared.network.Network
import org.cyvolor.shikiapp.shared.network.response.RatesResponse
import org.cyvolor.shikiapp.shared.network.updatedWith
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.OrderDirection
import org.cyvolor.shikiapp.shared.utils.enums.OrderRates
import org.cyvolor.shikiapp.shared.utils.enums.WatchStatus

/** The anime and manga lists of a user: the signed-in one's own (editable), or the one whose "userId" it is given. */
class UserRateViewModel(handle: SavedStateHandle) : ViewModel() {
    /**
     * With no id, the list is the signed-in user's own, and its id is found through whoami at load
     * time.
     */
    private val userId: Long? = handle["userId"]
    val editable = userId == null

    private val _response = MutableStateFlow<RatesResponse>(RatesResponse.Loading)
    val response = _response.asStateFlow()
    private val _orderState = MutableStateFlow(SortingState(OrderRates.CHANGED, OrderDirection.DESCENDING))
    val orderState = _orderState.asStateFlow()
    private val _type = MutableStateFlow(LinkedType.ANIME)
    val type = _type.asStateFlow()
    private val all = MutableStateFlow(emptyList<UserRate>())

    /** The rates of each status, in the chosen order. */
    val rates = combine(all, orderState) { list, sorting ->
        val comparator = when (sorting.order) {
            OrderRates.CHANGED -> compareBy<UserRate> { it.updatedAt }
            OrderRates.NAME -> compareBy { it.title }
            OrderRates.SCORE -> compareBy { it.score }
            OrderRates.PROGRESS -> compareBy { it.episodes + it.chapters }
        }
        // The comparator sorts ascending, and DESCENDING reverses it. groupBy keeps that order
        // inside each status group. A status text that names no WatchStatus entry makes valueOf
        // throw.
        list.sortedWith(if (sorting.direction == OrderDirection.ASCENDING) comparator else comparator.reversed())
            .groupBy { WatchStatus.valueOf(it.status.uppercase()) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    val rateState = UserRateState()
    private val _newRate = MutableStateFlow<UserRate?>(null)
    val newRate = _newRate.asStateFlow()
    var showEditDialog by mutableStateOf(false)
        private set
    private val events = Channel<UserRateUiEvent>(Channel.BUFFERED)
    val rateUiEvent = events.receiveAsFlow()

    init {
        // Reloads on every emission of tokenFlow.
        viewModelScope.launch { preferences.tokenFlow.collect { loadRates() } }
    }

    fun loadRates() {
        viewModelScope.launch {
            // Without a token no request is sent, and the state becomes Unlogged.
            if (preferences.token == null) {
                _response.value = RatesResponse.Unlogged
                return@launch
            }
            _response.value = RatesResponse.Loading
            _response.value = try {
                // For the user's own list this makes two requests, whoami and then rates. all is
                // replaced only when both succeed, so a failure keeps the previous rates.
                all.value = Network.rates(userId ?: Network.whoami().getLong("id"), type.value)
                RatesResponse.Success
            } catch (e: HttpException) {
                // A 403 is reported separately as NoAccess. Every other HTTP or other failure
                // becomes Error.
                if (e.code == 403) RatesResponse.NoAccess else RatesResponse.Error
            } catch (e: Exception) {
                RatesResponse.Error
            }
        }
    }

    fun setLinkedType(value: LinkedType) {
        _type.value = value
        loadRates()
    }

    fun setSorting(order: OrderRates, direction: OrderDirection) {
        _orderState.value = SortingState(order, direction)
    }

    /** A chip's tap: its order ascending, then descending, then back to CHANGED descending. */
    fun SortChipClick(order: OrderRates) = with(orderState.value) {
        // For example, with NAME ascending, tapping NAME gives NAME descending, and tapping it
        // again gives CHANGED descending. Tapping CHANGED while CHANGED descending is showing sets
        // the same value again.
        when {
            this.order != order -> setSorting(order, OrderDirection.ASCENDING)
            direction == OrderDirection.ASCENDING -> setSorting(order, OrderDirection.DESCENDING)
            else -> setSorting(OrderRates.CHANGED, OrderDirection.DESCENDING)
        }
    }

    /**
     * Swaps in the rate with the same id and leaves the others as they are. With no match the list
     * is unchanged.
     */
    private fun replace(rate: UserRate) = all.update { list -> list.map { if (it.id == rate.id) rate else it } }

    fun increment(id: Long) {
        // An id not in the list is ignored. The id stays in incrementing until the request ends,
        // on success or error, so the row can show progress.
        val rate = all.value.find { it.id == id } ?: return
        rateState.incrementing += id
        viewModelScope.launch {
            try {
                // The server's answer, not a local +1, becomes the new value.
                replace(rate.updatedWith(Network.increment(id)))
            } catch (e: Exception) {
                events.send(UserRateUiEvent.Error)
            }
            rateState.incrementing -= id
        }
    }

    fun selectRate(rate: UserRate) {
        _newRate.value = rate
        // The dialog edits a copy held in newRate, so all stays unchanged until a save succeeds.
        rateState.editing = rate.id
        showEditDialog = true
    }

    /** A change made in the edit dialog, kept until it is saved. */
    fun onEvent(rate: UserRate) {
        _newRate.value = rate
    }

    fun toggleDialog() {
        showEditDialog = !showEditDialog
        // Closing the dialog also clears editing, while newRate stays set.
        if (!showEditDialog) rateState.dismiss()
    }

    fun update() = save { rate -> replace(rate.updatedWith(Network.updateRate(rate))) }

    fun delete() = save { rate ->
        Network.deleteRate(rate.id)
        // The rate is removed locally only after the server call returns without throwing.
        all.update { list -> list.filter { it.id != rate.id } }
    }

    private fun save(action: suspend (UserRate) -> Unit) {
        // Nothing is sent when no rate has been selected.
        val rate = newRate.value ?: return
        viewModelScope.launch {
            try {
                action(rate)
                // On success the dialog closes and Saved is sent. On failure the dialog stays open
                // and Error is sent.
                showEditDialog = false
                events.send(UserRateUiEvent.Saved)
            } catch (e: Exception) {
                events.send(UserRateUiEvent.Error)
            }
        }
    }
}
