/*
 * Draws one sort chip per rate ordering in a lazy list, using the current sort and linked type,
 * and forwards clicks to the view model.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import org.cyvolor.shikiapp.shared.models.states.SortingState
import org.cyvolor.shikiapp.shared.models.viewModels.UserRateViewModel
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.OrderRates

private class UserRatesItemContent(
    private val items: List<OrderRates>,
    private val model: UserRateViewModel,
    private val orderState: State<SortingState>,
    private val typeState: State<LinkedType>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val rates = items[index]
        // Reading both values here subscribes the item, so a change to either state recomposes the
        // chip.
        val sort = orderState.value
        val type = typeState.value
        SortChip(
            order = rates,
            state = sort,
            type = type,
            onClick = remember(model, rates) { { model.SortChipClick(rates) } }
        )
    }
}
