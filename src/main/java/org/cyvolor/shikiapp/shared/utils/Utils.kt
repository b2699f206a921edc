/*
 * Small platform helpers: API-level checks, locale reading and setting, and a toast that shows the
 * shared error text.
 */
package org.cyvolor.shikiapp.shared.utils

import android.app.LocaleManager
import android.content.Context
import android.os.Build
import android.os.LocaleList
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import java.util.Locale
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_error

/** The image cache sizes offered, in MB; the first is the default. */
val CACHE_LIST = listOf(64, 128, 256, 512)

/**
 * Dynamic colour needs Android 12 (API 31, S) or later.
 */
fun isDynamicColorAvailable() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

/**
 * Takes only the language of the first configured locale, so "en-US" gives "en".
 */
fun Context.getDefaultLocale(): String = resources.configuration.locales[0].language

@RequiresApi(Build.VERSION_CODES.TIRAMISU)
fun Context.applyLocale(locale: Locale) {
    // Sets a per-app language through LocaleManager, which exists from API 33. If the service is
    // null, the safe call does nothing.
    getSystemService(LocaleManager::class.java)?.applicationLocales = LocaleList(locale)
}

/**
 * Holds the context and text it was made with. Each show() posts a new short toast.
 */
class ToastState(private val context: Context, private val text: String) {
    fun show() = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

@Composable
fun rememberToastState(): ToastState {
    val context = LocalContext.current
    val text = stringResource(Res.string.text_error)
    // Keyed on context and text, so a language change that changes the text gives a new
    // ToastState.
    return remember(context, text) { ToastState(context, text) }
}
