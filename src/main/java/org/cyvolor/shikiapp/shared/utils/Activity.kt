/*
 * Gives composables the hosting ComponentActivity through a static composition local, which a
 * provider above them must supply.
 */
package org.cyvolor.shikiapp.shared.utils

import androidx.activity.ComponentActivity
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Static local with no default: reading it without a provider throws.
 */
val LocalActivity: ProvidableCompositionLocal<ComponentActivity> = staticCompositionLocalOf<ComponentActivity> {
    // error throws IllegalStateException.
    error("ERROR!")
}
