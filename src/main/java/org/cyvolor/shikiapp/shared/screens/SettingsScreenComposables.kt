/*
 * Holds composable text slots for settings screen titles and categories, each resolving a
 * localized string resource when it composes, plus one language list item. The language item reads
 * the current language tag from AppLocale, offers AppLanguages.list as choices, saves a pick
 * through preferences.setLanguage, and turns tags into labels with Locale.forLanguageTag and
 * displayRegionName.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import java.util.Locale
import me.zhanghai.compose.preference.ListPreference
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.utils.AppLocale
import org.cyvolor.shikiapp.shared.utils.extensions.displayRegionName
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.preference_category_app_view
import shikiapp.composeapp.generated.resources.preference_category_system
import shikiapp.composeapp.generated.resources.preference_language
import shikiapp.composeapp.generated.resources.preference_list_view
import shikiapp.composeapp.generated.resources.preference_start_page
import shikiapp.composeapp.generated.resources.preference_theme
import shikiapp.composeapp.generated.resources.preference_cache_size
import shikiapp.composeapp.generated.resources.text_settings
import unnamed.AppLanguages

/**
 * Stored as lambdas rather than strings so the lookup runs inside composition and follows the
 * active locale.
 */
internal val settingsText = @Composable { Text(stringResource(Res.string.text_settings)) }

internal val appViewCategory = @Composable { Text(stringResource(Res.string.preference_category_app_view)) }

internal val startPageTitle = @Composable { Text(stringResource(Res.string.preference_start_page)) }

internal val listViewTitle = @Composable { Text(stringResource(Res.string.preference_list_view)) }

internal val systemCategory = @Composable { Text(stringResource(Res.string.preference_category_system)) }

internal val themeTitle = @Composable { Text(stringResource(Res.string.preference_theme)) }

internal val languageTitle = @Composable { Text(stringResource(Res.string.preference_language)) }

/**
 * The LazyItemScope receiver lets this be passed directly as a lazy list item body.
 */
internal val languageItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
    // Both the selected value and the summary come from this tag, so it must match the format of
    // the entries in AppLanguages.list.
    val currentLanguage = AppLocale.current
    
    ListPreference(
        value = currentLanguage,
        onValueChange = { preferences.setLanguage(it) },
        values = AppLanguages.list,
        title = languageTitle,
        summary = { Text(Locale.forLanguageTag(currentLanguage).displayRegionName) },
        valueToText = { AnnotatedString(Locale.forLanguageTag(it).displayRegionName) },
    )
}

/**
 * Used as a title slot like the ones above.
 */
internal val cacheSizeTitle = @Composable { Text(stringResource(Res.string.preference_cache_size)) }
