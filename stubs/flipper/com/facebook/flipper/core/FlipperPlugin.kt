// Stand-in for Flipper's plugin interface (com.facebook.flipper:flipper), whose client needs native
// Android libraries that don't load under Robolectric. Only what the app's plugins need.
package com.facebook.flipper.core

interface FlipperPlugin {
    /** The plugin's name, unique within a client. */
    fun getId(): String
}
