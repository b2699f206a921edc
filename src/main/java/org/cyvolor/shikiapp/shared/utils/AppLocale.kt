/*
 * Applies a language tag to the process default locale and the current Compose configuration, then
 * returns a LocalContext value whose context is built from that configuration.
 */
package org.cyvolor.shikiapp.shared.utils

import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidedValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import java.util.Locale

object AppLocale {
    val current: String
        @Composable get() = LocalContext.current.getDefaultLocale()

    @Composable
    fun provides(value: String?): ProvidedValue<*>{
        val context = LocalContext.current
        val configuration = LocalConfiguration.current
        // A null value falls back to the tag from current.
        val locale = Locale.forLanguageTag(value ?: AppLocale.current)

        Locale.setDefault(locale)
        configuration.setLocale(locale)

        // On Android 13+ the locale is also applied to the context
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Keyed on locale, so the effect reruns only when the locale changes, not on every
            // recomposition.
            LaunchedEffect(locale) {
                context.applyLocale(locale)
            }
        }

        return LocalContext provides (
                context.createConfigurationContext(configuration)
                )
    }


}
