/*
 * Turns the manager's constructor into a provider. The constructor keeps six of its thirteen
 * providers, and get() reads each kept one and casts the value to the type the manager's
 * constructor declares.
 */
package ble;

import android.content.Context;

import app.login.DevicesManager;
import app.vehicle.VehiclesStorage;
import buses.BleTestStatsBus;
import buses.RestartBleServiceBus;
import cz.drariren.wddriver.managers.bluetooth.BluetoothCryptoManager;
import session.SessionStore;

import javax.inject.Provider;

/**
 * Builds the crypto manager from the graph's providers; of the thirteen it is handed, the manager
 * takes the app, the devices manager, the session, the vehicles, the keys-changed bus and the test
 * statistics bus.
 */
public final class BluetoothCryptoManagerFactory implements Provider<BluetoothCryptoManager> {
    private final Provider app;
    private final Provider devicesManager;
    private final Provider sessionStore;
    private final Provider vehiclesStorage;
    private final Provider restartBleServiceBus;
    private final Provider bluetoothCryptoBus;

    /**
     * Providers are matched by position, so callers must pass them in this order. The last must
     * yield a BleTestStatsBus, since get() casts it to that type.
     */
    public BluetoothCryptoManagerFactory(Provider app, Provider devicesManager, Provider mainSettingsStorage, Provider sessionStore,
                            Provider vehiclesStorage, Provider bleSyncHelper, Provider restartBleServiceBus,
                            Provider devicesHelper, Provider wdApiHelper, Provider bleConnectionFactory,
                            Provider sessionBus, Provider debugSettingsStorage, Provider bluetoothCryptoBus) {
        this.app = app;
        this.devicesManager = devicesManager;
        this.sessionStore = sessionStore;
        this.vehiclesStorage = vehiclesStorage;
        this.restartBleServiceBus = restartBleServiceBus;
        this.bluetoothCryptoBus = bluetoothCryptoBus;
    }

    @Override
    public BluetoothCryptoManager get() {
        // Each call builds a new manager, and whether its parts are shared depends on the
        // providers passed in. A provider that yields another type fails here with
        // ClassCastException.
        return new BluetoothCryptoManager((Context) app.get(), (DevicesManager) devicesManager.get(),
                (SessionStore) sessionStore.get(), (VehiclesStorage) vehiclesStorage.get(),
                (RestartBleServiceBus) restartBleServiceBus.get(), (BleTestStatsBus) bluetoothCryptoBus.get());
    }
}
