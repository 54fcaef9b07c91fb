// Stand-in for Flipper's client (com.facebook.flipper:flipper), whose native library doesn't load
// under Robolectric. It keeps the plugins added to it and records which ones it started with; no
// desktop app connects to it.
package com.facebook.flipper.core

class FlipperClient {

    private val plugins = LinkedHashMap<String, FlipperPlugin>()

    /** The plugins the client was started with, in the order they were added; null until start(). */
    var startedPlugins: List<FlipperPlugin>? = null
        private set

    fun addPlugin(plugin: FlipperPlugin) {
        plugins[plugin.getId()] = plugin
    }

    fun start() {
        startedPlugins = plugins.values.toList()
    }
}
