package buses

import events.EventSubject
import events.Subject
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

/** Asks the open screens to close. */
@Singleton
class CloseActivityBus @Inject constructor() : EventSubject()

/** Fires when the user has been logged out. */
@Singleton
class LoggedOutBus @Inject constructor() : EventSubject()

/** Fires when the BLE keys changed, so the BLE service restarts with them. */
@Singleton
class RestartBleServiceBus @Inject constructor() : EventSubject()

/** Whether the app is in the foreground. */
@Singleton
class AppInForegroundBus @Inject constructor() : Subject<Boolean>() {
    fun publish(inForeground: Boolean) = post(inForeground)
}

/**
 * As with every provider here, each get() returns a new instance.
 */
class CloseActivityBusFactory {
    object InstanceHolder {
        @JvmField val INSTANCE = Provider { CloseActivityBus() }
    }
}

class LoggedOutBusFactory {
    object InstanceHolder {
        @JvmField val INSTANCE = Provider { LoggedOutBus() }
    }
}

/**
 * A fresh bus from each get(); one shared instance is needed for observers to hear posts.
 */
class RestartBleServiceBusFactory {
    object InstanceHolder {
        @JvmField val INSTANCE = Provider { RestartBleServiceBus() }
    }
}

class AppInForegroundBusFactory {
    object InstanceHolder {
        @JvmField val INSTANCE = Provider { AppInForegroundBus() }
    }
}

/** Fires when the user session changes. */
@Singleton
class SessionBus @Inject constructor() : EventSubject()

class JourneyStateChangedBusFactory {
    object InstanceHolder {
        @JvmField val INSTANCE = Provider { JourneyStateChangedBus() }
    }
}

class SessionBusFactory {
    object InstanceHolder {
        @JvmField val INSTANCE = Provider { SessionBus() }
    }
}

/** Graph parts handed to the crypto manager's factory, which takes neither. */
class DevicesHelper

/**
 * It has no members and carries no state.
 */
class WdApiHelper

/**
 * Each get() returns a new, empty instance.
 */
class DevicesHelperFactory {
    object InstanceHolder {
        @JvmField val INSTANCE = Provider { DevicesHelper() }
    }
}

class WdApiHelperFactory {
    object InstanceHolder {
        @JvmField val INSTANCE = Provider { WdApiHelper() }
    }
}
