// Stand-in for the database driver of Flipper's databases plugin (com.facebook.flipper:flipper):
// the entry the plugin lists the app's SQLite databases through.
package plugins

class PluginEntry
