package app.di;

import android.content.Context;

import androidx.appcompat.widget.x_2;

import com.dorsalin.sdk.Dorsalin;

import cz.drariren.wddriver.App;
import cz.drariren.wddriver.database.WDDriverDatabase;
import cz.drariren.wddriver.managers.bluetooth.BluetoothCryptoManager;
import cz.drariren.wddriver.preferences.debug_settings.DebugSettingsPref;
import cz.drariren.wddriver.preferences.main_settings.MainSettingsPref;
import cz.drariren.wddriver.preferences.user_session.UserSessionPref;

import javax.inject.Provider;

import blelog.BleServiceLogStorage;

import app.ble.dao.LoginRepository;

import buses.AppInForegroundBus;
import buses.AppInForegroundBusFactory;
import buses.BleStateHolder;
import buses.BleStateHolderFactory;
import buses.BluetoothCryptoBus;
import buses.BluetoothCryptoBusFactory;
import buses.CloseActivityBus;
import buses.CloseActivityBusFactory;
import buses.DevicesHelper;
import buses.DevicesHelperFactory;
import buses.LoggedOutBus;
import buses.LoggedOutBusFactory;
import buses.RestartBleServiceBus;
import buses.RestartBleServiceBusFactory;
import buses.SessionBus;
import buses.SessionBusFactory;
import buses.WdApiHelper;
import buses.WdApiHelperFactory;

import w0.t_2;

import driver.DriverLoginManager;
import driver.EntryRepository;
import app.login.GetDriverInfoManager;
import app.login.LogoutManager;

import di.analytics.AnalyticsModule;
import ssl.ApiClient;
import app.purpose.JourneyPurposesStorage;
import ble.BleConnectionFactory;
import ble.BleConnectionFactoryImpl;
import ble.BleHelperFactory;
import ble.BleSyncHelper;
import binding.ThreeArgFactory;
import binding.TwoArgFactory;
import core.AppModule;
import crash.CrashReporter;
import data.DataFactory;
import data.DataModule;
import debugsettings.DebugSettingsStorage;
import dorsalin.AnalyticsTracker;
import dorsalin.DorsalinModule;
import location.LocationRepository;
import login.api.LoginApiClient;
import logging.Logger;
import app.settings.MainSettingsStorage;
import mapping.Mapper;
import mappingapi.ApiClientFactoryImpl;
import places.BleConfigManager;
import places.PlacesHelper;
import prefs.PrefsFactory;
import prefs.PrefsModule;
import session.SessionStore;
import store.Storage;
import time.Clock;
import app.vehicle.VehiclesStorage;
import wiring.FourArgFactory;
import wiring.OneArgFactory;

/**
 * Builds the app-wide object graph once, in the constructor, and then serves it through getters
 * and the create methods.
 */
public final class AppComponentImpl implements AppComponent {
    public Provider<CrashReporter> crashlytics;
    public Provider<Context> context;
    public Provider<Storage<? extends DebugSettingsPref>> debugSettingsPref;
    public Provider<Logger> logger;
    public Provider<SessionBus> sessionBus;
    public Provider<DebugSettingsStorage> debugSettingsStorage;
    public Provider<Storage<? extends MainSettingsPref>> mainSettingsPref;
    public Provider<MainSettingsStorage> mainSettingsStorage;
    public Provider<AppInForegroundBus> appInForegroundBus;
    public Provider<Clock> clock;
    public Provider<Dorsalin> dorsalin;
    public Provider<App> app;
    public Provider<WDDriverDatabase> database;
    public Provider<LoginRepository> loginRepository;
    public Provider<Storage<? extends UserSessionPref>> userSessionPref;
    public Provider<SessionStore> sessionStore;
    public Provider<LoggedOutBus> loggedOutBus;
    public Provider<AnalyticsTracker> analytics;
    public Provider<ApiClient> apiClient;
    public Provider<VehiclesStorage> vehiclesStorage;
    public Provider<BleServiceLogStorage> bleServiceLogStorage;
    public Provider<CloseActivityBus> closeActivityBus;
    public Provider<GetDriverInfoManager> getDriverInfoManager;
    public Provider<RestartBleServiceBus> restartBleServiceBus;
    public Provider<BleStateHolder> bleStateHolder;
    public Provider<JourneyPurposesStorage> journeyPurposesStorage;
    public Provider<DevicesHelper> devicesHelper;
    public Provider<WdApiHelper> wdApiHelper;
    public TwoArgFactory bleConnector;
    public Provider<BleSyncHelper> bleSyncHelper;
    public Provider<BleConnectionFactory> bleConnectionFactory;
    public Provider<BluetoothCryptoBus> bluetoothCryptoBus;
    public Provider<BluetoothCryptoManager> bluetoothCryptoManager;

    public AppComponentImpl(AppDependencies appDependencies, AppModule appModuleParam, DataModule dataModuleParam, PrefsModule prefsModuleParam, AnalyticsModule analyticsModuleParam, DorsalinModule dorsalinModuleParam) {
        // The order of these assignments matters. Each provider field is handed to later factories
        // by value, so it must already be assigned when it is used. Moving a line below its first
        // use passes null into that factory.
        crashlytics = pb.a_2.a(new t_2(20, analyticsModuleParam));
        context = pb.a_2.a(new SwitchingProvider(appDependencies, 2));
        debugSettingsPref = pb.a_2.a(new PrefsFactory(prefsModuleParam, 0));
        // Id 3 is not one of the explicit cases in SwitchingProvider, so it falls through to the
        // logger.
        logger = pb.a_2.a(new SwitchingProvider(appDependencies, 3));
        sessionBus = pb.a_2.a(SessionBusFactory.InstanceHolder.INSTANCE);
        // The storage depends on the context, debug prefs, logger and session bus created above.
        // All four must exist before this line.
        this.debugSettingsStorage = pb.a_2.a(new DataFactory(dataModuleParam, new FourArgFactory(context, debugSettingsPref, logger, sessionBus, 5), 2));
        this.mainSettingsPref = pb.a_2.a(new PrefsFactory(prefsModuleParam, 1));
        this.mainSettingsStorage = pb.a_2.a(new DataFactory(dataModuleParam, new TwoArgFactory(context, mainSettingsPref, 2), 4));
        this.appInForegroundBus = pb.a_2.a(AppInForegroundBusFactory.InstanceHolder.INSTANCE);
        this.clock = pb.a_2.a(new SwitchingProvider(appDependencies, 0));
        this.dorsalin = pb.a_2.a(new t_2(19, dorsalinModuleParam));
        this.app = pb.a_2.a(new SwitchingProvider(appDependencies, 1));
        database = pb.a_2.a(new x_2(14, appModuleParam, app));
        this.loginRepository = pb.a_2.a(new DataFactory(dataModuleParam, database, 0));
        this.userSessionPref = pb.a_2.a(new PrefsFactory(prefsModuleParam, 2));
        this.sessionStore = pb.a_2.a(new DataFactory(dataModuleParam, new TwoArgFactory(context, userSessionPref, 3), 5));
        loggedOutBus = pb.a_2.a(LoggedOutBusFactory.InstanceHolder.INSTANCE);
        // This needs dorsalin, sessionStore and mainSettingsStorage to be built first. That is why
        // dorsalin is created well before this line.
        this.analytics = pb.a_2.a(new FourArgFactory(context, mainSettingsStorage, sessionStore, this.dorsalin, 3));
        // The API client depends on analytics, so analytics must be assigned above it.
        this.apiClient = pb.a_2.a(new FourArgFactory(debugSettingsStorage, clock, sessionStore, analytics, 4));
        this.vehiclesStorage = pb.a_2.a(new DataFactory(dataModuleParam, this.database, 6));
        bleServiceLogStorage = pb.a_2.a(new DataFactory(dataModuleParam, this.database, 1));
        closeActivityBus = pb.a_2.a(CloseActivityBusFactory.InstanceHolder.INSTANCE);
        this.getDriverInfoManager = pb.a_2.a(new ThreeArgFactory(crashlytics, new OneArgFactory(apiClient, 2), sessionStore, 2));
        this.restartBleServiceBus = pb.a_2.a(RestartBleServiceBusFactory.InstanceHolder.INSTANCE);
        this.bleStateHolder = pb.a_2.a(BleStateHolderFactory.InstanceHolder.INSTANCE);
        this.journeyPurposesStorage = pb.a_2.a(new DataFactory(dataModuleParam, this.database, 3));
        this.devicesHelper = pb.a_2.a(DevicesHelperFactory.InstanceHolder.INSTANCE);
        this.wdApiHelper = pb.a_2.a(WdApiHelperFactory.InstanceHolder.INSTANCE);
        // Unlike its neighbours, this factory is stored without the pb.a_2.a wrapper.
        this.bleConnector = new TwoArgFactory(loginRepository, bleStateHolder, 1);
        this.bleSyncHelper = pb.a_2.a(new OneArgFactory(sessionStore, 1));
        this.bleConnectionFactory = pb.a_2.a(BleConnectionFactoryImpl.InstanceHolder.INSTANCE);
        this.bluetoothCryptoBus = pb.a_2.a(BluetoothCryptoBusFactory.InstanceHolder.INSTANCE);
        // This is the last step, because it consumes thirteen of the providers assigned above.
        this.bluetoothCryptoManager = pb.a_2.a(new BleHelperFactory(this.app, this.bleConnector, this.mainSettingsStorage, this.sessionStore, this.vehiclesStorage, this.bleSyncHelper, this.restartBleServiceBus, this.devicesHelper, this.wdApiHelper, this.bleConnectionFactory, this.sessionBus, this.debugSettingsStorage, this.bluetoothCryptoBus));
    }

    /**
     * Each call builds a new repository around the shared login repository and BLE state holder.
     */
    public final EntryRepository createEntryRepository() {
        return new EntryRepository(loginRepository.get(), bleStateHolder.get());
    }

    /**
     * Each call builds a new helper. It also gets its own LogoutManager and LocationRepository,
     * while the session store, vehicles storage and database are shared.
     */
    public final PlacesHelper createPlacesHelper() {
        return new PlacesHelper(createSessionStore(), createLocationRepository(), sessionStore.get(), vehiclesStorage.get(), database.get());
    }

    /**
     * One call builds two separate LogoutManager and LocationRepository instances: one for
     * PlacesHelper and one for BleConfigManager.
     */
    public final DriverLoginManager createAppHelper() {
        return new DriverLoginManager(crashlytics.get(), new LoginApiClient(apiClient.get()), createPlacesHelper(), sessionStore.get(), getDriverInfoManager.get(), new BleConfigManager(createSessionStore(), createLocationRepository(), sessionStore.get(), mainSettingsStorage.get(), restartBleServiceBus.get(), context.get()));
    }

    /**
     * The name does not match the type: this returns a new LogoutManager on every call.
     */
    public final LogoutManager createSessionStore() {
        return new LogoutManager(database.get(), sessionStore.get(), loggedOutBus.get());
    }

    public final Mapper createMapper() {
        return new Mapper(createSessionStore(), new ApiClientFactoryImpl(apiClient.get()), vehiclesStorage.get(), sessionStore.get());
    }

    public final LocationRepository createLocationRepository() {
        return new LocationRepository(apiClient.get());
    }

    /**
     * This only assigns fields, so it must run before the app reads any of them.
     */
    public final void injectApp(App app) {
        app.crashlytics = crashlytics.get();
        app.debugSettingsStorage = debugSettingsStorage.get();
        app.mainSettingsStorage = mainSettingsStorage.get();
        app.appInForegroundBus = appInForegroundBus.get();
        app.preferences = clock.get();
        app.dorsalin = dorsalin.get();
    }

    public static final class Builder {
        public AppDependencies dependencies;
        public AppModule appModule;
        public DataModule dataModule;
        public PrefsModule prefsModule;
        public AnalyticsModule dorsalinModule;
        public DorsalinModule analyticsModule;

        // The argument is unused; it only distinguishes this constructor from the private one.
        public Builder(int ignored) {
            this();
        }

        private Builder() {
        }
    }
}
