/*
 * Loads the whole calendar page in one go and exposes it as a state flow that starts at Loading.
 * loadData runs on creation and again on each later call. A failure in any of the three requests
 * turns the whole page into Error.
 */
package org.cyvolor.shikiapp.shared.models.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.shared.models.ui.AnimeCalendar
import org.cyvolor.shikiapp.shared.models.ui.ScheduleDay
import org.cyvolor.shikiapp.shared.network.Network
import org.cyvolor.shikiapp.shared.network.response.Response
import org.cyvolor.shikiapp.shared.network.toContent
import org.cyvolor.shikiapp.shared.network.updatesPager

class CalendarViewModel : ViewModel() {
    private val _response = MutableStateFlow<Response<AnimeCalendar>>(Response.Loading)
    val response = _response.asStateFlow()

    init {
        loadData()
    }

    fun loadData() {
        viewModelScope.launch {
            _response.value = Response.Loading
            _response.value = try {
                // coroutineScope makes the two async requests children of this block. A failure in
                // one cancels the other, and the exception reaches the catch below.
                coroutineScope {
                    val trending = async { Network.list("/api/animes?status=ongoing&order=ranked&limit=12") { it.toContent() } }
                    val random = async { Network.list("/api/animes?order=random&limit=12") { it.toContent() } }
                    // The first ten characters of next_episode_at become the day key. groupBy
                    // keeps the days in the order the server first listed them.
                    val schedule = Network.list("/api/calendar") { it.getString("next_episode_at").take(10) to it.getJSONObject("anime").toContent() }
                        .groupBy({ it.first }, { it.second }).map { (date, animes) -> ScheduleDay(date, animes) }
                    Response.Success(AnimeCalendar(trending.await(), random.await(), updatesPager().cachedIn(viewModelScope), schedule))
                }
            } catch (e: Exception) {
                Response.Error
            }
        }
    }
}
