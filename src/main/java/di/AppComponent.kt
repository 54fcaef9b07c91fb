/*
 * Declares what callers can take from the app's dependency graph: Provider properties for the
 * shared stores, database, API client, event buses and crypto manager, factory functions for the
 * managers and the WD API client, and inject functions for objects the platform constructs. The
 * settings screen, for instance, casts App.component to its implementation, calls get() on the
 * providers it needs and calls createLogoutManager() to build its presenter.
 */
package di

import app.api.BackendApiClient
import app.ble.dao.BleUnitsStorage
import app.login.DevicesManager
import app.login.GetDriverInfoManager
import app.login.LoginManager
import app.login.LogoutManager
import app.purpose.JourneyPurposesStorage
import app.settings.MainSettingsStorage
import app.vehicle.VehiclesStorage
import app.wd.sync.GetVehiclesManager
import blelog.BleServiceLogStorage
import buses.AppInForegroundBus
import buses.CloseActivityBus
import buses.JourneyStateChangedBus
import buses.LoggedOutBus
import buses.RestartBleServiceBus
import cz.drariren.wddriver.App
import cz.drariren.wddriver.database.WDDriverDatabase
import cz.drariren.wddriver.managers.bluetooth.BluetoothCryptoManager
import cz.drariren.wddriver.ui.test.BleTestActivity
import cz.drariren.wddriver.ui.driving.custom_note.CustomNoteActivity
import cz.drariren.wddriver.ui.login.LoginActivity
import cz.drariren.wddriver.workers.BleServiceLogCleanUpWorker
import cz.drariren.wddriver.workers.DownloadTripPurposesWorker
import cz.drariren.wddriver.workers.DownloadVehiclesWorker
import cz.drariren.wddriver.ui.onboarding.item.OnboardingItemPresenter
import cz.drariren.wddriver.workers.RestartBleServiceWorker
import debugsettings.DebugSettingsStorage
import obveza.ObveZaManager
import session.SessionStore
import ssl.ApiClient
import wd.api.WdApiServiceClient
import javax.inject.Provider

/** The app-wide graph as the app, its screens, the service and the workers reach it. */
interface AppComponent {
    val sessionStore: Provider<SessionStore>
    val debugSettingsStorage: Provider<DebugSettingsStorage>
    val mainSettingsStorage: Provider<MainSettingsStorage>
    val database: Provider<WDDriverDatabase>
    val bleUnitsStorage: Provider<BleUnitsStorage>
    val vehiclesStorage: Provider<VehiclesStorage>
    val journeyPurposesStorage: Provider<JourneyPurposesStorage>
    val bleServiceLogStorage: Provider<BleServiceLogStorage>
    /**
     * WdApiServiceClient creates its Retrofit service from this client's apiRetrofit.
     */
    val apiClient: Provider<ApiClient>
    val getDriverInfoManager: Provider<GetDriverInfoManager>
    val closeActivityBus: Provider<CloseActivityBus>
    /**
     * The settings screen observes this bus and closes once an event arrives while no session is
     * logged in.
     */
    val loggedOutBus: Provider<LoggedOutBus>
    val appInForegroundBus: Provider<AppInForegroundBus>
    val restartBleServiceBus: Provider<RestartBleServiceBus>
    val journeyStateChangedBus: Provider<JourneyStateChangedBus>
    val bluetoothCryptoManager: Provider<BluetoothCryptoManager>

    fun createDevicesManager(): DevicesManager
    fun createGetVehiclesManager(): GetVehiclesManager
    fun createLoginManager(): LoginManager
    fun createLogoutManager(): LogoutManager
    /**
     * ObveZaManager is built through its injected constructor from the logout manager, backend
     * API, vehicle store and session store.
     */
    fun createObveZaManager(): ObveZaManager
    fun createWdApiServiceClient(): WdApiServiceClient
    /**
     * Inject functions fill the members of the application, workers and activities, which the
     * platform creates itself, so each must run before that object reads its injected members.
     */
    fun injectApp(app: App)
    fun inject(worker: DownloadVehiclesWorker)
    fun inject(worker: DownloadTripPurposesWorker)
    fun inject(worker: BleServiceLogCleanUpWorker)
    fun onboardingItemPresenter(): OnboardingItemPresenter
    fun inject(worker: RestartBleServiceWorker)
    fun inject(activity: BleTestActivity)
    fun inject(activity: CustomNoteActivity)
    fun inject(activity: LoginActivity)
}
