package org.cyvolor.shikiapp.shared.di

import org.cyvolor.shikiapp.shared.utils.data.preferences.AppPreferences

/** The app's one settings store, made by MainActivity from the application's context. */
lateinit var preferences: AppPreferences
