/*
 * Two sealed state sets model a request's outcome: Response holds the data only in Success, while
 * RatesResponse carries no data and adds Unlogged and NoAccess.
 */
package org.cyvolor.shikiapp.shared.network.response

sealed interface Response<out T> {
    data object Loading : Response<Nothing>
    data class Success<T>(val data: T) : Response<T>
    data object Error : Response<Nothing>
}

sealed interface RatesResponse {
    data object Unlogged : RatesResponse
    data object Loading : RatesResponse
    data object Success : RatesResponse
    data object NoAccess : RatesResponse
    data object Error : RatesResponse
}
