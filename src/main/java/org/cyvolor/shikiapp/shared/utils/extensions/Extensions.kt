/*
 * Small helpers: a flow operator that pairs each value with the one before it, and a locale's name
 * in its own language.
 */
package org.cyvolor.shikiapp.shared.utils.extensions

import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * A private sentinel, so that a null first value of a Flow<T?> is still paired, which a null
 * marker could not tell apart.
 */
private object Unset

/** Emits each value with the one before it: (previous, current). */
@Suppress("UNCHECKED_CAST")
fun <T> Flow<T>.pairwise(): Flow<Pair<T, T>> = flow {
    // For emissions 1, 2, 3 this gives (1, 2), (2, 3). A flow with a single value emits nothing.
    var previous: Any? = Unset
    collect { value ->
        if (previous !== Unset) emit(previous as T to value)
        previous = value
    }
}

/** The language's own name, in that language: "English", "Русский". */
val Locale.displayRegionName: String
    get() = getDisplayName(this).replaceFirstChar { it.titlecase(this) }
