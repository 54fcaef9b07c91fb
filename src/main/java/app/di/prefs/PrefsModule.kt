/*
 * Supplies Dagger with singleton class objects, not instances, for the debug, main and user
 * session preference types. Debug and main settings always map to their own classes, while the
 * user session class is chosen from the suffix of a fixed key string.
 */
package app.di.prefs

import cz.drariren.wddriver.preferences.debug_settings.DebugSettingsPref
import cz.drariren.wddriver.preferences.main_settings.MainSettingsPref
import cz.drariren.wddriver.preferences.user_session.UserSessionPref
import cz.drariren.wddriver.preferences.user_session.UserSessionPrefProd

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import kotlin.reflect.KClass

@Module
class PrefsModule {

    @Provides
    @Singleton
    fun provideDebugSettingsPref(): KClass<out DebugSettingsPref> {
        return DebugSettingsPref::class
    }

    @Provides
    @Singleton
    fun provideMainSettingsPref(): KClass<out MainSettingsPref> {
        return MainSettingsPref::class
    }

    @Provides
    @Singleton
    fun provideUserSessionPref(): KClass<out UserSessionPref> {
        // The instance key's environment suffix selects the session preference class
        return with("acme-fleet-driver-prod") {
            // Suffixes are checked in order and match case-sensitively. The constant key ends in
            // "-prod", so the first branch returns UserSessionPrefProd. Any unlisted suffix throws
            // when Dagger first provides this value.
            when {
                endsWith("-prod", ignoreCase = false) -> UserSessionPrefProd::class
                endsWith("-reg", ignoreCase = false) -> UserSessionPref::class
                endsWith("-ppe", ignoreCase = false) -> UserSessionPref::class
                endsWith("-sit", ignoreCase = false) -> UserSessionPref::class
                endsWith("-dev", ignoreCase = false) -> UserSessionPref::class
                else -> throw RuntimeException("Unsupported instance key")
            }
        }
    }
}
