/*
 * Collects a personal number from the driver. The activity handles the screen's visibility, focus
 * and keyboard, and implements PersonalNumberView so its presenter can drive it. It creates the
 * presenter itself and attaches itself as the view before inflating the layout. Button clicks and
 * text changes go to listener objects that receive this activity. The presenter's callbacks then
 * toggle the loading state or finish the screen.
 */
package cz.drariren.wddriver.ui.login.personal_number

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ActivityHelpers
import base.BaseActivity
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import cz.drariren.wddriver.App
import cz.drariren.wddriver.R
import javax.inject.Inject
import ui.login.personalnumber.PersonalNumberClickListener
import ui.login.personalnumber.PersonalNumberTextWatcher
import ui.login.personalnumber.PersonalNumberView

/**
 * Every view lookup calls findViewById at the moment it is needed, so none of these methods may
 * run before setContentView in onCreate.
 */
class PersonalNumberPromptActivity : BaseActivity(), PersonalNumberView {
    @Inject
    lateinit var presenter: PersonalNumberPromptPresenter


    companion object {
        const val defaultFlag = 0
    }

    override fun showError(message: String) {
        // The message is written into the personal number input itself.
        findViewById<TextInputEditText>(R.id.personal_number).setText(message)
    }

    override fun clearError() {
        ActivityHelpers.hideKeyboard(this)
        // Hides the keyboard first and then finishes with RESULT_OK.
        ActivityHelpers.finishScreen(this, Activity.RESULT_OK, 2)
    }

    override fun setLoading(loading: Boolean) {
        // The visibility changes below are animated together inside the root frame.
        TransitionManager.beginDelayedTransition(findViewById<FrameLayout>(R.id.root))

        ActivityHelpers.setShown(findViewById<FrameLayout>(R.id.toolbar), !loading)
        ActivityHelpers.setShown(findViewById<TextInputEditText>(R.id.personal_number), !loading)
        ActivityHelpers.setShown(findViewById<ShimmerFrameLayout>(R.id.loading_overlay), loading)
        ActivityHelpers.setShown(findViewById<TextView>(R.id.bottom_info_text), !loading)
        // A new shimmer configuration is built and set on every call, whether loading is starting
        // or stopping.
        findViewById<ShimmerFrameLayout>(R.id.loading_overlay).setShimmer(
            Shimmer.AlphaHighlightBuilder()
                .setBaseAlpha(0.5f)
                .setHighlightAlpha(1f)
                .build()
        )
        // start the shimmer only if it is not running yet
        val loadingOverlay = findViewById<ShimmerFrameLayout>(R.id.loading_overlay)
        if (loading && !loadingOverlay.isShimmerStarted) {
            loadingOverlay.startShimmer()
        } else if (!loading) {
            loadingOverlay.stopShimmer()
        }
    }

    override fun close() {
        ActivityHelpers.hideKeyboard(this)
        // Unlike onBackPressed and clearError, this passes null as the result.
        ActivityHelpers.finishScreen(this, null, 3)
    }

    override fun onSupportNavigateUp(): Boolean {
        ActivityHelpers.hideKeyboard(this)
        return super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        ActivityHelpers.hideKeyboard(this)
        // Back closes the screen with RESULT_CANCELED rather than using the default back handling.
        ActivityHelpers.finishScreen(this, Activity.RESULT_CANCELED, 2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = App.component
        presenter = PersonalNumberPromptPresenter(component.getDriverInfoManager.get(), component.closeActivityBus.get())
        presenter.attachView(this)
        // Inflated after attachView, so no view callback may touch the layout during attachment.
        setContentView(com.selvolio.driver.fleet.R.layout.activity_personal_number_prompt)
        // Both buttons use the same listener class, told apart by the integer passed with the
        // activity.
        findViewById<MaterialButton>(R.id.confirm_button).setOnClickListener(
            PersonalNumberClickListener(
                this, 0
            )
        )
        findViewById<View>(R.id.back_button).setOnClickListener(
            PersonalNumberClickListener(
                this, 1
            )
        )
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Asks the input method to show the keyboard straight away, without waiting for a tap on
        // the field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        // The confirm button starts disabled and at half alpha.
        findViewById<MaterialButton>(R.id.confirm_button).isEnabled = false
        findViewById<MaterialButton>(R.id.confirm_button).alpha = 0.5f
        findViewById<TextInputEditText>(R.id.personal_number).addTextChangedListener(
            PersonalNumberTextWatcher(
                this
            )
        )
        findViewById<TextInputEditText>(R.id.personal_number).requestFocus()
        // An error passed in the starting intent is shown through the presenter's view reference.
        // That reference is this activity once attached, and the layout now exists.
        val errorMessage = intent.getStringExtra("personal_number")
        if (errorMessage != null) {
            presenter.view?.showError(errorMessage)
        }
    }

    override fun onResume() {
        super.onResume()
        // Focus is requested again on every resume so the input stays active after the user
        // returns.
        findViewById<TextInputEditText>(R.id.personal_number).requestFocus()
    }
}
