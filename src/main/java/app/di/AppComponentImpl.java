/*
 * Builds the app's object graph by hand in Dagger's style. The constructor turns each binding into
 * a Provider, and most are wrapped in DoubleCheck, so the first get() builds the object and later
 * calls return that same instance for the life of this component. Each provider captures the
 * providers it depends on at the moment it is created, so fields must be assigned in dependency
 * order. Getters hand those providers out, create* methods build new managers on every call from
 * the cached singletons, and inject methods fill the fields of the app, workers and activities.
 * Instances come from Builder, which requires AppDependencies and creates any module left unset.
 */
package app.di;

import android.content.Context;

import core.DatabaseFactory;

import com.dorsalin.sdk.Dorsalin;

import cz.drariren.wddriver.App;
import cz.drariren.wddriver.database.WDDriverDatabase;
import cz.drariren.wddriver.managers.bluetooth.BluetoothCryptoManager;
import cz.drariren.wddriver.preferences.debug_settings.DebugSettingsPref;
import cz.drariren.wddriver.preferences.main_settings.MainSettingsPref;
import cz.drariren.wddriver.preferences.user_session.UserSessionPref;
import cz.drariren.wddriver.ui.onboarding.item.OnboardingItemPresenter;

import javax.inject.Provider;

import cz.drariren.wddriver.workers.BleServiceLogCleanUpWorker;
import cz.drariren.wddriver.workers.DownloadTripPurposesWorker;
import cz.drariren.wddriver.workers.DownloadVehiclesWorker;
import cz.drariren.wddriver.workers.RestartBleServiceWorker;

import di.AppComponent;

import blelog.BleServiceLogStorage;

import app.ble.dao.BleUnitsStorage;

import buses.AppInForegroundBus;
import buses.AppInForegroundBusFactory;
import buses.JourneyStateChangedBusFactory;
import buses.BleTestStatsBus;
import buses.BleTestStatsBusFactory;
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

import di.AnalyticsFactory;

import app.login.LoginManager;
import app.login.DevicesManager;
import app.login.GetDriverInfoManager;
import app.login.LogoutManager;

import di.analytics.AnalyticsModule;
import ssl.ApiClient;
import app.purpose.JourneyPurposesStorage;
import ble.BleConnectionFactory;
import ble.BleConnectionFactoryImpl;
import ble.BluetoothCryptoManagerFactory;
import cz.drariren.wddriver.ui.test.BleTestActivity;
import cz.drariren.wddriver.ui.test.BleTestPresenter;
import ble.BleSyncHelper;
import binding.ThreeArgFactory;
import binding.TwoArgFactory;
import core.AppModule;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import buses.JourneyStateChangedBus;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import com.facebook.flipper.plugins.network.NetworkFlipperPlugin;
import data.DataFactory;
import data.DataModule;
import debugsettings.DebugSettingsStorage;
import tracking.ExponeaTracker;
import dorsalin.DorsalinModule;
import wd.api.WdApiServiceClient;
import login.api.LoginApiClient;
import timber.log.Timber;
import app.settings.MainSettingsStorage;
import obveza.ObveZaManager;
import app.api.BackendApiClient;
import app.wd.sync.GetBleConfigManager;
import app.wd.sync.GetVehiclesManager;
import prefs.PrefsFactory;
import app.di.prefs.PrefsModule;
import session.SessionStore;
import kotlin.reflect.KClass;
import java.time.Clock;
import app.vehicle.VehiclesStorage;
import wiring.FourArgFactory;
import wiring.OneArgFactory;
import cz.drariren.wddriver.ui.driving.custom_note.CustomNoteActivity;
import cz.drariren.wddriver.ui.login.LoginActivity;
import cz.drariren.wddriver.ui.login.LoginPresenter;
import cz.drariren.wddriver.ui.driving.custom_note.CustomNotePresenter;

/**
 * Every field is a public binding set in the constructor, and none is null once it returns; all
 * except devicesManager are DoubleCheck providers, so each yields one instance per component.
 */
public final class AppComponentImpl implements AppComponent {
    public Provider<FirebaseCrashlytics> crashlytics;
    public Provider<Context> context;
    public Provider<KClass<? extends DebugSettingsPref>> debugSettingsPref;
    public Provider<Timber.Tree> logger;
    public Provider<SessionBus> sessionBus;
    public Provider<DebugSettingsStorage> debugSettingsStorage;
    public Provider<KClass<? extends MainSettingsPref>> mainSettingsPref;
    public Provider<MainSettingsStorage> mainSettingsStorage;
    public Provider<AppInForegroundBus> appInForegroundBus;
    public Provider<Clock> clock;
    public Provider<Dorsalin> dorsalin;
    public Provider<App> app;
    public Provider<WDDriverDatabase> database;
    public Provider<BleUnitsStorage> bleUnitsStorage;
    public Provider<KClass<? extends UserSessionPref>> userSessionPref;
    public Provider<SessionStore> sessionStore;
    public Provider<LoggedOutBus> loggedOutBus;
    public Provider<ExponeaTracker> analytics;
    public Provider<NetworkFlipperPlugin> networkFlipperPlugin;
    public Provider<ApiClient> apiClient;
    public Provider<VehiclesStorage> vehiclesStorage;
    public Provider<BleServiceLogStorage> bleServiceLogStorage;
    public Provider<CloseActivityBus> closeActivityBus;
    public Provider<GetDriverInfoManager> getDriverInfoManager;
    public Provider<RestartBleServiceBus> restartBleServiceBus;
    public Provider<JourneyStateChangedBus> journeyStateChangedBus;
    public Provider<JourneyPurposesStorage> journeyPurposesStorage;
    public Provider<DevicesHelper> devicesHelper;
    public Provider<WdApiHelper> wdApiHelper;
    /**
     * Only BluetoothCryptoManagerFactory receives this factory; createDevicesManager builds its
     * managers directly and does not go through it.
     */
    public TwoArgFactory devicesManager;
    public Provider<BleSyncHelper> bleSyncHelper;
    public Provider<BleConnectionFactory> bleConnectionFactory;
    /**
     * Holds the BleTestStatsBus; bluetoothCryptoManager's factory and each BleTestPresenter get
     * the same cached instance from it.
     */
    public Provider<BleTestStatsBus> bluetoothCryptoBus;
    public Provider<BluetoothCryptoManager> bluetoothCryptoManager;

    /**
     * No dependency or module method runs here, because every provider is lazy and work happens on
     * the first get(). The order still matters because each factory stores the provider references
     * it is given, so a field read before its own assignment would be captured as null and fail
     * only later, on first use.
     */
    public AppComponentImpl(AppDependencies appDependencies, AppModule appModuleParam, DataModule dataModuleParam, PrefsModule prefsModuleParam, AnalyticsModule analyticsModuleParam, DorsalinModule dorsalinModuleParam) {
        // The same AnalyticsFactory class, given DorsalinModule instead, also backs the dorsalin
        // provider further down.
        crashlytics = DoubleCheck.provider(new AnalyticsFactory(20, analyticsModuleParam));
        // SwitchingProvider id 2 resolves to AppDependencies.getContext(), and DoubleCheck keeps
        // that first result.
        context = DoubleCheck.provider(new SwitchingProvider(appDependencies, 2));
        debugSettingsPref = DoubleCheck.provider(new PrefsFactory(prefsModuleParam, 0));
        // Id 3 has no case of its own, so it reaches the default branch, which returns the logger.
        logger = DoubleCheck.provider(new SwitchingProvider(appDependencies, 3));
        // DoubleCheck caches whatever the factory's get() returns first, so every consumer of
        // sessionBus receives the same bus object.
        sessionBus = DoubleCheck.provider(SessionBusFactory.InstanceHolder.INSTANCE);
        // DataFactory wraps a FourArgFactory over context, debugSettingsPref, logger and
        // sessionBus, which is why all four are assigned above this line.
        this.debugSettingsStorage = DoubleCheck.provider(new DataFactory(dataModuleParam, new FourArgFactory(context, debugSettingsPref, logger, sessionBus, 5), 2));
        this.mainSettingsPref = DoubleCheck.provider(new PrefsFactory(prefsModuleParam, 1));
        this.mainSettingsStorage = DoubleCheck.provider(new DataFactory(dataModuleParam, new TwoArgFactory(context, mainSettingsPref, 2), 4));
        this.appInForegroundBus = DoubleCheck.provider(AppInForegroundBusFactory.InstanceHolder.INSTANCE);
        // Id 0 resolves to AppDependencies.getClock().
        this.clock = DoubleCheck.provider(new SwitchingProvider(appDependencies, 0));
        this.dorsalin = DoubleCheck.provider(new AnalyticsFactory(19, dorsalinModuleParam));
        // Id 1 resolves to AppDependencies.getApp(); it has to be assigned before database, which
        // captures it on the next line.
        this.app = DoubleCheck.provider(new SwitchingProvider(appDependencies, 1));
        // bleUnitsStorage, vehiclesStorage, bleServiceLogStorage and journeyPurposesStorage all
        // capture this one provider, so they share a single cached database.
        database = DoubleCheck.provider(new DatabaseFactory(14, appModuleParam, app));
        this.bleUnitsStorage = DoubleCheck.provider(new DataFactory(dataModuleParam, database, 0));
        this.userSessionPref = DoubleCheck.provider(new PrefsFactory(prefsModuleParam, 2));
        // sessionStore is the most widely shared binding. The analytics, apiClient,
        // getDriverInfoManager, bleSyncHelper and bluetoothCryptoManager providers all capture it,
        // so it must be assigned before any of them.
        this.sessionStore = DoubleCheck.provider(new DataFactory(dataModuleParam, new TwoArgFactory(context, userSessionPref, 3), 5));
        loggedOutBus = DoubleCheck.provider(LoggedOutBusFactory.InstanceHolder.INSTANCE);
        // This needs dorsalin, sessionStore and mainSettingsStorage to be built first. That is why
        // dorsalin is created well before this line.
        this.analytics = DoubleCheck.provider(new FourArgFactory(context, mainSettingsStorage, sessionStore, this.dorsalin, 3));
        // The constructor reference is the provider; DoubleCheck makes the plugin a single
        // instance, and injectApp passes that same instance to App.
        this.networkFlipperPlugin = DoubleCheck.provider(NetworkFlipperPlugin::new);
        // apiClient captures analytics, so the analytics line must stay above this one. Every
        // WdApiServiceClient, LoginApiClient and BackendApiClient made later wraps this cached
        // client.
        this.apiClient = DoubleCheck.provider(new FourArgFactory(debugSettingsStorage, networkFlipperPlugin, sessionStore, analytics, 4));
        // The same DataFactory class backs every storage; they differ only in the arguments they
        // capture and the trailing int.
        this.vehiclesStorage = DoubleCheck.provider(new DataFactory(dataModuleParam, this.database, 6));
        bleServiceLogStorage = DoubleCheck.provider(new DataFactory(dataModuleParam, this.database, 1));
        closeActivityBus = DoubleCheck.provider(CloseActivityBusFactory.InstanceHolder.INSTANCE);
        // The inner OneArgFactory over apiClient is created inline without DoubleCheck; only the
        // resulting manager is cached.
        this.getDriverInfoManager = DoubleCheck.provider(new ThreeArgFactory(crashlytics, new OneArgFactory(apiClient, 2), sessionStore, 2));
        this.restartBleServiceBus = DoubleCheck.provider(RestartBleServiceBusFactory.InstanceHolder.INSTANCE);
        this.journeyStateChangedBus = DoubleCheck.provider(JourneyStateChangedBusFactory.InstanceHolder.INSTANCE);
        this.journeyPurposesStorage = DoubleCheck.provider(new DataFactory(dataModuleParam, this.database, 3));
        this.devicesHelper = DoubleCheck.provider(DevicesHelperFactory.InstanceHolder.INSTANCE);
        this.wdApiHelper = DoubleCheck.provider(WdApiHelperFactory.InstanceHolder.INSTANCE);
        // Unlike its neighbours, this factory is stored without the DoubleCheck wrapper.
        this.devicesManager = new TwoArgFactory(bleUnitsStorage, journeyStateChangedBus, 1);
        this.bleSyncHelper = DoubleCheck.provider(new OneArgFactory(sessionStore, 1));
        this.bleConnectionFactory = DoubleCheck.provider(BleConnectionFactoryImpl.InstanceHolder.INSTANCE);
        this.bluetoothCryptoBus = DoubleCheck.provider(BleTestStatsBusFactory.InstanceHolder.INSTANCE);
        // Assigned last because its factory captures thirteen earlier fields, including the
        // unwrapped devicesManager factory.
        this.bluetoothCryptoManager = DoubleCheck.provider(new BluetoothCryptoManagerFactory(this.app, this.devicesManager, this.mainSettingsStorage, this.sessionStore, this.vehiclesStorage, this.bleSyncHelper, this.restartBleServiceBus, this.devicesHelper, this.wdApiHelper, this.bleConnectionFactory, this.sessionBus, this.debugSettingsStorage, this.bluetoothCryptoBus));
    }

    /**
     * Each getter returns the cached provider itself, not an instance. Callers therefore decide
     * when the first get() builds the object, and repeated get() calls return that one object.
     */
    @Override
    public Provider<SessionStore> getSessionStore() {
        return sessionStore;
    }

    @Override
    public Provider<DebugSettingsStorage> getDebugSettingsStorage() {
        return debugSettingsStorage;
    }

    @Override
    public Provider<MainSettingsStorage> getMainSettingsStorage() {
        return mainSettingsStorage;
    }

    @Override
    public Provider<WDDriverDatabase> getDatabase() {
        return database;
    }

    @Override
    public Provider<BleUnitsStorage> getBleUnitsStorage() {
        return bleUnitsStorage;
    }

    @Override
    public Provider<VehiclesStorage> getVehiclesStorage() {
        return vehiclesStorage;
    }

    @Override
    public Provider<JourneyPurposesStorage> getJourneyPurposesStorage() {
        return journeyPurposesStorage;
    }

    @Override
    public Provider<BleServiceLogStorage> getBleServiceLogStorage() {
        return bleServiceLogStorage;
    }

    @Override
    public Provider<ApiClient> getApiClient() {
        return apiClient;
    }

    @Override
    public Provider<GetDriverInfoManager> getGetDriverInfoManager() {
        return getDriverInfoManager;
    }

    @Override
    public Provider<CloseActivityBus> getCloseActivityBus() {
        return closeActivityBus;
    }

    @Override
    public Provider<LoggedOutBus> getLoggedOutBus() {
        return loggedOutBus;
    }

    @Override
    public Provider<AppInForegroundBus> getAppInForegroundBus() {
        return appInForegroundBus;
    }

    @Override
    public Provider<RestartBleServiceBus> getRestartBleServiceBus() {
        return restartBleServiceBus;
    }

    @Override
    public Provider<JourneyStateChangedBus> getJourneyStateChangedBus() {
        return journeyStateChangedBus;
    }

    @Override
    public Provider<BluetoothCryptoManager> getBluetoothCryptoManager() {
        return bluetoothCryptoManager;
    }

    /**
     * Each call builds a new manager around the shared BLE units storage and journey state bus.
     */
    @Override
    public final DevicesManager createDevicesManager() {
        return new DevicesManager(bleUnitsStorage.get(), journeyStateChangedBus.get());
    }

    /**
     * Each call builds a new manager. It also gets its own LogoutManager and WdApiServiceClient,
     * while the session store, vehicles storage and database are shared.
     */
    @Override
    public final GetVehiclesManager createGetVehiclesManager() {
        return new GetVehiclesManager(createLogoutManager(), createWdApiServiceClient(), sessionStore.get(), vehiclesStorage.get(), database.get());
    }

    /**
     * One call builds two separate LogoutManager and WdApiServiceClient instances: one for
     * GetVehiclesManager and one for GetBleConfigManager.
     */
    @Override
    public final LoginManager createLoginManager() {
        return new LoginManager(crashlytics.get(), new LoginApiClient(apiClient.get()), createGetVehiclesManager(), sessionStore.get(), getDriverInfoManager.get(), new GetBleConfigManager(createLogoutManager(), createWdApiServiceClient(), sessionStore.get(), mainSettingsStorage.get(), restartBleServiceBus.get(), context.get()));
    }

    /**
     * Returns a new LogoutManager on every call.
     */
    @Override
    public final LogoutManager createLogoutManager() {
        return new LogoutManager(database.get(), sessionStore.get(), loggedOutBus.get());
    }

    /**
     * New on each call, with its own LogoutManager and a BackendApiClient that wraps the shared
     * apiClient.
     */
    @Override
    public final ObveZaManager createObveZaManager() {
        return new ObveZaManager(createLogoutManager(), new BackendApiClient(apiClient.get()), vehiclesStorage.get(), sessionStore.get());
    }

    /**
     * A new thin wrapper on each call; the apiClient underneath is always the shared cached one.
     */
    @Override
    public final WdApiServiceClient createWdApiServiceClient() {
        return new WdApiServiceClient(apiClient.get());
    }

    /**
     * Each get() here returns the component's cached instance, so App holds the same objects every
     * other consumer receives. If this is the first use, it also builds their dependencies, for
     * example context, debugSettingsPref, logger and sessionBus for debugSettingsStorage.
     */
    @Override
    public final void injectApp(App app) {
        app.crashlytics = crashlytics.get();
        app.debugSettingsStorage = debugSettingsStorage.get();
        app.mainSettingsStorage = mainSettingsStorage.get();
        app.appInForegroundBus = appInForegroundBus.get();
        app.clock = clock.get();
        app.dorsalin = dorsalin.get();
        app.networkFlipperPlugin = networkFlipperPlugin.get();
    }

    /**
     * The worker receives a fresh WdApiServiceClient and LogoutManager but the shared database,
     * vehicles storage and session store.
     */
    @Override
    public void inject(DownloadVehiclesWorker worker) {
        worker.wdApiService = createWdApiServiceClient();
        worker.wdDriverDatabase = database.get();
        worker.vehiclesStorage = vehiclesStorage.get();
        worker.userSessionStorage = sessionStore.get();
        worker.logoutManager = createLogoutManager();
    }

    @Override
    public void inject(DownloadTripPurposesWorker worker) {
        worker.apiService = createWdApiServiceClient();
        worker.purposeStorage = journeyPurposesStorage.get();
        worker.userSessionStorage = sessionStore.get();
        worker.database = database.get();
        worker.logoutManager = createLogoutManager();
    }

    @Override
    public void inject(BleServiceLogCleanUpWorker worker) {
        worker.bleServiceLogStorage = bleServiceLogStorage.get();
    }

    /** Each call builds a new presenter for one onboarding page. */
    @Override
    public final OnboardingItemPresenter onboardingItemPresenter() {
        return new OnboardingItemPresenter(app.get(), sessionStore.get());
    }

    /**
     * The worker gets a new DevicesManager of its own, separate from the one built for
     * bluetoothCryptoManager.
     */
    @Override
    public void inject(RestartBleServiceWorker worker) {
        worker.app = app.get();
        worker.devicesManager = createDevicesManager();
    }

    /**
     * The presenter receives the same cached BleTestStatsBus that bluetoothCryptoManager's factory
     * captured.
     */
    @Override
    public void inject(BleTestActivity activity) {
        activity.presenter = new BleTestPresenter(bluetoothCryptoBus.get(), createDevicesManager(), closeActivityBus.get());
    }

    @Override
    public void inject(CustomNoteActivity activity) {
        activity.presenter = new CustomNotePresenter(closeActivityBus.get());
    }

    /**
     * One injection builds three LogoutManager and two WdApiServiceClient objects: one
     * LogoutManager here, and two of each inside createLoginManager.
     */
    @Override
    public void inject(LoginActivity activity) {
        activity.presenter = new LoginPresenter(createLoginManager(), debugSettingsStorage.get(), context.get(), createLogoutManager(), closeActivityBus.get());
    }

    /**
     * Only appDependencies has a setter; the module fields are public and can be assigned directly
     * before build().
     */
    public static final class Builder {
        public AppDependencies dependencies;
        public AppModule appModule;
        public DataModule dataModule;
        public PrefsModule prefsModule;
        public AnalyticsModule analyticsModule;
        public DorsalinModule dorsalinModule;

        // The argument is unused; it only distinguishes this constructor from the private one.
        public Builder(int ignored) {
            this();
        }

        private Builder() {
        }

        public Builder appDependencies(AppDependencies dependencies) {
            // A null argument throws NullPointerException immediately rather than at build().
            this.dependencies = Preconditions.checkNotNull(dependencies);
            return this;
        }

        /** Builds the graph, with the modules that were not given made here. */
        public AppComponentImpl build() {
            // Throws IllegalStateException if appDependencies was never set. Modules have no-arg
            // defaults, but dependencies do not.
            Preconditions.checkBuilderRequirement(dependencies, AppDependencies.class);
            if (appModule == null) appModule = new AppModule();
            if (dataModule == null) dataModule = new DataModule();
            if (prefsModule == null) prefsModule = new PrefsModule();
            if (analyticsModule == null) analyticsModule = new AnalyticsModule();
            if (dorsalinModule == null) dorsalinModule = new DorsalinModule();
            return new AppComponentImpl(dependencies, appModule, dataModule, prefsModule, analyticsModule, dorsalinModule);
        }
    }

    /**
     * Returns an empty builder; appDependencies must be called on it before build().
     */
    public static Builder builder() {
        return new Builder();
    }
}
