// Stand-in for Firebase Crashlytics until the start-up work brings the real library into the build:
// only the member the login code calls. It keeps the user id that crash reports would carry.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    /** The user id set last, or null. */
    var userId: String? = null
        private set

    fun setUserId(identifier: String) {
        userId = identifier
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
