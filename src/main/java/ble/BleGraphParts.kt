package ble

import session.SessionStore
import javax.inject.Provider

/*
 * Parts that the graph builds for the crypto manager's factory and that the manager itself does not
 * take: it reads the session, the settings and the unit connection on its own.
 */

class BleSyncHelper(val sessionStore: SessionStore)

/**
 * It has no members; it only types the provider below.
 */
interface BleConnectionFactory

class BleConnectionFactoryImpl : BleConnectionFactory {
    object InstanceHolder {
        /**
         * Each get makes a new instance.
         */
        @JvmField val INSTANCE = Provider<BleConnectionFactory> { BleConnectionFactoryImpl() }
    }
}
