/*
 * Tells Dagger how to build seven stores, four over WDDriverDatabase and three over a preference
 * file, each by passing its one dependency to the store's constructor. Every provider is marked
 * @Singleton, so a component scoped as singleton builds each store once and hands the same
 * instance to every injection point.
 */
package data

import app.ble.dao.BleUnitsStorage
import app.purpose.JourneyPurposesStorage
import app.settings.MainSettingsStorage
import app.vehicle.VehiclesStorage
import blelog.BleServiceLogStorage
import cz.drariren.wddriver.database.WDDriverDatabase
import cz.drariren.wddriver.preferences.debug_settings.DebugSettingsPref
import cz.drariren.wddriver.preferences.main_settings.MainSettingsPref
import cz.drariren.wddriver.preferences.user_session.UserSessionPref
import dagger.Module
import dagger.Provides
import debugsettings.DebugSettingsStorage
import session.SessionStore
import javax.inject.Singleton

/** The stores over the database and the preference files. */
@Module
class DataModule {

    /**
     * DataFactory calls these methods directly by its ids 0 to 6, so a renamed method or a changed
     * parameter type here must be matched in its switch.
     */
    @Provides
    @Singleton
    fun provideBleUnitsStorage(database: WDDriverDatabase) = BleUnitsStorage(database)

    @Provides
    @Singleton
    fun provideBleServiceLogStorage(database: WDDriverDatabase) = BleServiceLogStorage(database)

    @Provides
    @Singleton
    fun provideDebugSettingsStorage(pref: DebugSettingsPref) = DebugSettingsStorage(pref)

    @Provides
    @Singleton
    fun provideJourneyPurposesStorage(database: WDDriverDatabase) = JourneyPurposesStorage(database)

    @Provides
    @Singleton
    fun provideMainSettingsStorage(pref: MainSettingsPref) = MainSettingsStorage(pref)

    @Provides
    @Singleton
    fun provideSessionStore(pref: UserSessionPref) = SessionStore(pref)

    @Provides
    @Singleton
    fun provideVehiclesStorage(database: WDDriverDatabase) = VehiclesStorage(database)
}
