/*
 * Keeps the nine UserSessionPref values as separate keys in one SharedPreferences file, each typed
 * getter reading with a fixed default and each setter writing through its own editor. The generic
 * setValue and getValue turn a string resource id into a key name and route to those same
 * accessors, so both paths share keys and defaults. All state lives in the SharedPreferences
 * object; the remaining methods act on the whole file or on raw key names.
 */
package cz.drariren.wddriver.preferences.user_session

/**
 * Backed by the preference file "com.selvolio.driver.fleet.user_session", opened with mode 0
 * (private); the prod variant uses a separate file, so the two never share values.
 */
class `UserSessionPref$$Impl`(context: android.content.Context) : de.devland.esperandro.SharedPreferenceActions, UserSessionPref {
    @JvmField
    val sharedPreferences: android.content.SharedPreferences = context.getSharedPreferences("com.selvolio.driver.fleet.user_session", 0)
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
        // Reached only when no branch matched, for example a resource whose text differs from
        // every stored key name.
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
     * Takes the literal key name, unlike setValue and getValue; apply changes memory at once and
     * writes to disk in the background.
     */
    override fun remove(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }

    /**
     * Empties the whole file, including keys outside the nine accessors.
     */
    override fun clearAll() {
        sharedPreferences.edit().clear().apply()
    }

    override fun contains(key: String): Boolean {
        return sharedPreferences.contains(key)
    }

    /**
     * Each getter yields the stored value or its default, and writing that back makes absent keys
     * explicit, so a fresh file ends up holding vehiclesLastUpdated 0 and onboardingFinished true.
     * commit is synchronous, unlike the apply used elsewhere.
     */
    override fun initDefaults() {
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
     * Removes only the nine known keys in one batch; afterwards every getter returns its default
     * again.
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

    override fun deviceMID(): String? = sharedPreferences.getString("deviceMID", "")

    /**
     * putString with null acts as removing the key, so deviceMID(null) then deviceMID() gives ""
     * rather than null.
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
     * 0L both when never written and when 0 was stored; callers cannot tell these apart.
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
     * Defaults to true, so a file lacking this key reports onboarding as finished until false is
     * written.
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
