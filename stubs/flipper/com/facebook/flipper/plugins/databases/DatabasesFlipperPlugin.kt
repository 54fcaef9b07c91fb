// Stand-in for Flipper's databases plugin (com.facebook.flipper:flipper), built from the pieces the
// app creates for it: its database drivers, the open databases by id and the databases sorted by name.
package com.facebook.flipper.plugins.databases

import android.util.SparseArray
import com.facebook.flipper.core.FlipperPlugin
import plugins.PluginEntry
import java.util.TreeSet

class DatabasesFlipperPlugin(
    private val databaseDriverList: List<PluginEntry>,
    private val databaseDescriptorHolders: SparseArray<Any>,
    private val databaseDescriptorHolderSet: TreeSet<String>,
) : FlipperPlugin {

    override fun getId(): String = "Databases"
}
