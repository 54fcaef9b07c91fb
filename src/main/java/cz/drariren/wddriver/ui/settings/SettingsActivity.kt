package cz.drariren.wddriver.ui.settings

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import androidx.annotation.ColorInt
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.ActivityHelpers
import base.BaseActivity
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.ui.settings.debug.DebugSettingsActivity
import kotlinx.android.synthetic.main.activity_settings.*
import timber.log.Timber
import settingsscreen.SettingsFragment
import settingsscreen.SettingsView

class SettingsActivity : BaseActivity(), SettingsView {
    companion object {
        const val defaultFlag = 0
    }

    override fun openPrivacyPolicy() {
        val url = getString(R.string.privacy_policy_url)
        val builder = CustomTabsIntent.Builder()
        // toolbar color
        @ColorInt val toolbarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        // OR-ing with 0xff000000 forces full alpha, so a color resource of 0x80336699 becomes
        // 0xff336699.
        builder.setToolbarColor(toolbarColor or 0xff000000.toInt())
        // title visibility
        builder.setShowTitle(true)
        // URL bar hiding
        builder.setUrlBarHidingEnabled(true)

        val customTabsIntent = builder.build()

        val uri = Uri.parse(url)

        // pick a browser package that supports Custom Tabs
        val pm = packageManager
        // A generic http view intent lists the installed browsers, not the handlers of the policy
        // URL itself.
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
        val defaultViewHandler = pm.resolveActivity(activityIntent, 0)
        val defaultPackageName = if (defaultViewHandler != null) defaultViewHandler.activityInfo.packageName else null

        val customTabsPackages = ArrayList<String?>()
        // Keeps only handlers whose package also answers the Custom Tabs service action, in the
        // order queryIntentActivities returns them.
        for (info in pm.queryIntentActivities(activityIntent, 0)) {
            val serviceIntent = Intent()
            serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
            serviceIntent.setPackage(info.activityInfo.packageName)
            if (pm.resolveService(serviceIntent, 0) != null) {
                customTabsPackages.add(info.activityInfo.packageName)
            }
        }

        // The order of choice is this. An empty list gives null and a single entry wins. Next
        // comes the default browser, if it supports tabs and no app claims links with a specific
        // host and path. Last is a fixed preference list of four packages. Example: with two
        // supporting packages, one of them the default and no specialized handler, the default is
        // picked.
        val packageName = when {
            customTabsPackages.isEmpty() -> null
            customTabsPackages.size == 1 -> customTabsPackages[0]
            !TextUtils.isEmpty(defaultPackageName) &&
                !hasSpecializedHandlerIntents(activityIntent) &&
                customTabsPackages.contains(defaultPackageName) -> defaultPackageName
            customTabsPackages.contains("com.android.chrome") -> "com.android.chrome"
            customTabsPackages.contains("com.chrome.beta") -> "com.chrome.beta"
            customTabsPackages.contains("com.chrome.dev") -> "com.chrome.dev"
            customTabsPackages.contains("com.google.android.apps.chrome") -> "com.google.android.apps.chrome"
            else -> null
        }

        // Setting the package sends the tab to the chosen browser instead of through the chooser.
        if (packageName != null) {
            customTabsIntent.intent.setPackage(packageName)
            customTabsIntent.launchUrl(this, uri)
            return
        }

        // fall back to any app that can view the URL
        setIntent(Intent(Intent.ACTION_VIEW, uri))

        // If no activity can view the URI, the method returns and the user gets no feedback.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Returns true at the first handler whose resolved filter names both a data authority and a
     * data path, meaning an app registered for particular links rather than any web URL. Handlers
     * without a filter or activityInfo are skipped.
     */
    private fun hasSpecializedHandlerIntents(intent: Intent): Boolean {
        try {
            val handlers = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
            for (resolveInfo in handlers) {
                val filter = resolveInfo.filter ?: continue
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) continue
                if (resolveInfo.activityInfo == null) continue
                return true
            }
        } catch (e: RuntimeException) {
            // Logs only when a Timber tree is planted. Either way a failure counts as no
            // specialized handler.
            if (Timber.treeCount() > 0) {
                Timber.e(e, "Runtime exception while getting specialized handlers")
            }
        }
        return false
    }

    override fun setBatteryWarningVisible(visible: Boolean) {
        ActivityHelpers.setShown(battery_warning, visible)
    }

    override fun openBatterySettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS

        // Some devices have no activity for this action. Returning early keeps startActivity from
        // throwing ActivityNotFoundException.
        if (intent.resolveActivity(packageManager) == null) return

        ActivityHelpers.addNewTaskFlag(intent)
        startActivity(intent)
    }

    override fun close() {
        ActivityHelpers.finishScreen(this, null, 3)
    }

    override fun openDebugSettings() {
        ActivityHelpers.startScreen(this, DebugSettingsActivity::class)
    }

    /**
     * Back goes through close(), so both ways out finish the screen the same way.
     */
    override fun onBackPressed() {
        close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.AppTheme_NoActionBar)
        setContentView(R.layout.activity_settings)

        back.setOnClickListener { close() }

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        // The fragment fills R.id.root under the tag "settings", so it can be looked up by that
        // tag.
        ft.add(R.id.root, SettingsFragment(), "settings")
        ft.commit()
    }
}
