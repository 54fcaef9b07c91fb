package settingsscreen

import base.BaseView

/**
 * The settings screen as SettingsPresenter and the settings entries drive it.
 */
interface SettingsView : BaseView {
    fun openPrivacyPolicy()

    fun setBatteryWarningVisible(visible: Boolean)

    fun openBatterySettings()

    /**
     * The fragment forwards each of these calls to its host activity.
     */
    fun openDebugSettings()
}
