/*
 * Implements the prod session store as a parallel copy of the base implementation, with the same
 * nine keys, defaults, dispatch and bulk operations over its own file. Reads and writes go through
 * typed accessors that each touch one key, and setValue and getValue reach those accessors after
 * mapping a string resource id to its text. Because the two classes open different files, a caller
 * has to pick one implementation per value, since writing through one is invisible to the other.
 */
package cz.drariren.wddriver.preferences.user_session

/**
 * Same keys and defaults as the base implementation, but backed by the file
 * "com.selvolio.driver.fleet.user_session_prod", so values written here are not seen there.
 */
class `UserSessionPrefProd$$Impl`(context: android.content.Context) : de.devland.esperandro.SharedPreferenceActions, UserSessionPrefProd {
    @JvmField
    val sharedPreferences: android.content.SharedPreferences = context.getSharedPreferences("com.selvolio.driver.fleet.user_session_prod", 0)
    fun get(): android.content.SharedPreferences {
        return sharedPreferences
    }

    @kotlin.jvm.Throws(de.devland.esperandro.SharedPreferenceActions.UnknownKeyException::class)
    override fun <V> setValue(context: android.content.Context, key: Int, value: V) {
        val name = context.getString(key)
        when (name) {
            "deviceMID" -> {
                deviceMID(value as String?)
                return
            }
            "driverDetails" -> {
                driverDetails(value as String?)
                return
            }
            "dorsalinUserId" -> {
                dorsalinUserId(value as String?)
                return
            }
            "vehiclesLastUpdated" -> {
                vehiclesLastUpdated(value as Long)
                return
            }
            "userCredentials" -> {
                userCredentials(value as String?)
                return
            }
            "deviceMComKey" -> {
                deviceMComKey(value as String?)
                return
            }
            "journeyPurposesLastUpdated" -> {
                journeyPurposesLastUpdated(value as Long)
                return
            }
            "onboardingFinished" -> {
                onboardingFinished(value as Boolean)
                return
            }
            "groupKey" -> {
                groupKey(value as String?)
                return
            }


        }
        // Only unmatched names reach here, because every branch returns.
        throw de.devland.esperandro.SharedPreferenceActions.UnknownKeyException(name)
    }

    @kotlin.jvm.Throws(de.devland.esperandro.SharedPreferenceActions.UnknownKeyException::class)
    override fun <V> getValue(context: android.content.Context, key: Int): V {
        val name = context.getString(key)
        when (name) {
            "deviceMID" -> {
                return deviceMID() as V
            }
            "driverDetails" -> {
                return driverDetails() as V
            }
            "dorsalinUserId" -> {
                return dorsalinUserId() as V
            }
            "vehiclesLastUpdated" -> {
                return vehiclesLastUpdated() as V
            }
            "userCredentials" -> {
                return userCredentials() as V
            }
            "deviceMComKey" -> {
                return deviceMComKey() as V
            }
            "journeyPurposesLastUpdated" -> {
                return journeyPurposesLastUpdated() as V
            }
            "onboardingFinished" -> {
                return onboardingFinished() as V
            }
            "groupKey" -> {
                return groupKey() as V
            }


        }
        throw de.devland.esperandro.SharedPreferenceActions.UnknownKeyException(name)
    }

    /**
     * Works on a raw key name, and apply defers the disk write while updating memory immediately.
     */
    override fun remove(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }

    /**
     * Drops every entry in the prod file, not just the nine accessor keys.
     */
    override fun clearAll() {
        sharedPreferences.edit().clear().apply()
    }

    override fun contains(key: String): Boolean {
        return sharedPreferences.contains(key)
    }

    override fun initDefaults() {
        // Copies each getter's current or default value back into the file, so after the call
        // contains reports true for all nine keys. commit blocks until the write finishes, which
        // the other methods here avoid by using apply.
        val editor: android.content.SharedPreferences.Editor = sharedPreferences.edit()
        editor.putString("deviceMID", deviceMID())
        editor.putString("driverDetails", driverDetails())
        editor.putString("dorsalinUserId", dorsalinUserId())
        editor.putLong("vehiclesLastUpdated", vehiclesLastUpdated())
        editor.putString("userCredentials", userCredentials())
        editor.putString("deviceMComKey", deviceMComKey())
        editor.putLong("journeyPurposesLastUpdated", journeyPurposesLastUpdated())
        editor.putBoolean("onboardingFinished", onboardingFinished())
        editor.putString("groupKey", groupKey())
        editor.commit()
    }

    override fun registerOnChangeListener(listener: android.content.SharedPreferences.OnSharedPreferenceChangeListener) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnChangeListener(listener: android.content.SharedPreferences.OnSharedPreferenceChangeListener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Removes just the nine keys in a single edit and leaves any other entries; getters then fall
     * back to "" , 0L and true.
     */
    fun clearPreferences() {
        val editor: android.content.SharedPreferences.Editor = sharedPreferences.edit()
        editor.remove("deviceMID")
        editor.remove("driverDetails")
        editor.remove("dorsalinUserId")
        editor.remove("vehiclesLastUpdated")
        editor.remove("userCredentials")
        editor.remove("deviceMComKey")
        editor.remove("journeyPurposesLastUpdated")
        editor.remove("onboardingFinished")
        editor.remove("groupKey")
        editor.apply()
    }

    /**
     * A key that is absent, or was cleared by writing null, reads as "".
     */
    override fun deviceMID(): String? = sharedPreferences.getString("deviceMID", "")

    /**
     * A null value removes the key rather than storing null, so the next read returns "".
     */
    override fun deviceMID(value: String?) {
        sharedPreferences.edit().putString("deviceMID", value).apply()
    }

    override fun driverDetails(): String? = sharedPreferences.getString("driverDetails", "")

    override fun driverDetails(value: String?) {
        sharedPreferences.edit().putString("driverDetails", value).apply()
    }

    override fun dorsalinUserId(): String? = sharedPreferences.getString("dorsalinUserId", "")

    override fun dorsalinUserId(value: String?) {
        sharedPreferences.edit().putString("dorsalinUserId", value).apply()
    }

    /**
     * Returns 0L for an unset key, which matches an explicitly stored zero.
     */
    override fun vehiclesLastUpdated(): Long = sharedPreferences.getLong("vehiclesLastUpdated", 0L)

    override fun vehiclesLastUpdated(value: Long) {
        sharedPreferences.edit().putLong("vehiclesLastUpdated", value).apply()
    }

    override fun userCredentials(): String? = sharedPreferences.getString("userCredentials", "")

    override fun userCredentials(value: String?) {
        sharedPreferences.edit().putString("userCredentials", value).apply()
    }

    override fun deviceMComKey(): String? = sharedPreferences.getString("deviceMComKey", "")

    override fun deviceMComKey(value: String?) {
        sharedPreferences.edit().putString("deviceMComKey", value).apply()
    }

    override fun journeyPurposesLastUpdated(): Long = sharedPreferences.getLong("journeyPurposesLastUpdated", 0L)

    override fun journeyPurposesLastUpdated(value: Long) {
        sharedPreferences.edit().putLong("journeyPurposesLastUpdated", value).apply()
    }

    /**
     * Reads true when the key is absent, so only an explicit false makes onboarding count as
     * unfinished.
     */
    override fun onboardingFinished(): Boolean = sharedPreferences.getBoolean("onboardingFinished", true)

    override fun onboardingFinished(value: Boolean) {
        sharedPreferences.edit().putBoolean("onboardingFinished", value).apply()
    }

    override fun groupKey(): String? = sharedPreferences.getString("groupKey", "")

    override fun groupKey(value: String?) {
        sharedPreferences.edit().putString("groupKey", value).apply()
    }

}
