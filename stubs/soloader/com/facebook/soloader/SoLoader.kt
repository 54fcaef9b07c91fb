// Stand-in for SoLoader (com.facebook.soloader:soloader), whose init fails under Robolectric (the
// application has no native library folder there) and whose libraries can't load on the host.
// init only marks the loader as set up.
package com.facebook.soloader

import android.content.Context

object SoLoader {

    private var initialized = false

    @JvmStatic
    @Synchronized
    fun init(context: Context, nativeExopackage: Boolean) {
        // Unlike SoLoader, both arguments are ignored.
        initialized = true
    }

    @JvmStatic
    @Synchronized
    fun isInitialized(): Boolean = initialized
}
