// Stand-in for Flipper's network plugin (com.facebook.flipper:flipper-network-plugin), whose client
// doesn't run under Robolectric; a plugin the Flipper client can be given.
package com.facebook.flipper.plugins.network

import com.facebook.flipper.core.FlipperPlugin

class NetworkFlipperPlugin : FlipperPlugin {
    override fun getId(): String = "Network"
}
