/*
 * Holds the rates screen's small UI state: the sort choice, one-off save and error events, and
 * which rows are being edited or incremented. UserRateState uses Compose snapshot state, so rows
 * recompose when an id changes. rememberRateState gets it from the screen's UserRateViewModel.
 */
package org.cyvolor.shikiapp.shared.models.states

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import org.cyvolor.shikiapp.shared.models.viewModels.UserRateViewModel
import org.cyvolor.shikiapp.shared.utils.enums.OrderDirection
import org.cyvolor.shikiapp.shared.utils.enums.OrderRates

data class SortingState(val order: OrderRates, val direction: OrderDirection)

enum class UserRateUiEvent { Saved, Error }

/** Which rate is being edited and which ones are being incremented on the server. */
class UserRateState {
    /**
     * At most one rate is edited at a time, and null means none.
     */
    var editing by mutableStateOf<Long?>(null)
    val incrementing = mutableStateListOf<Long>()

    fun isEditing(id: Long) = editing == id
    fun isIncrementing(id: Long) = id in incrementing
    fun dismiss() {
        editing = null
    }
}

/** The rates screen's state, which its view model changes as the server answers. */
@Composable
fun rememberRateState() = viewModel { UserRateViewModel(createSavedStateHandle()) }.rateState
