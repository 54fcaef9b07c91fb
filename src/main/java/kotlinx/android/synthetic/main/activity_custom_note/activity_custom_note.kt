package kotlinx.android.synthetic.main.activity_custom_note

import android.app.Activity
import android.widget.EditText
import com.selvolio.driver.fleet.R

/** The views of layout activity_custom_note, looked up through the screen's view cache. */
val Activity.custom_note: EditText get() = (this as base.BaseActivity).`_$_findCachedViewById`(R.id.custom_note) as EditText
