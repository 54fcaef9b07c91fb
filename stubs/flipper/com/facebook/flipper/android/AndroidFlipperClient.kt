// Stand-in for Flipper's AndroidFlipperClient (com.facebook.flipper:flipper): hands out the one
// client of the process, as the library does, without its native library.
package com.facebook.flipper.android

import android.content.Context
import com.facebook.flipper.core.FlipperClient

object AndroidFlipperClient {

    private var client: FlipperClient? = null

    @JvmStatic
    @Synchronized
    fun getInstance(context: Context): FlipperClient {
        return client ?: FlipperClient().also { client = it }
    }
}
