package base

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper

/**
 * Base of every screen: inflates through ViewPump, so the app's default font applies, and finds
 * views by id once, keeping them for later lookups.
 */
abstract class BaseActivity : AppCompatActivity() {

    private val viewCache = HashMap<Int, View?>()

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets ViewPump take part in every inflation of this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun setContentView(layoutResID: Int) {
        // Cleared first, so views of the previous layout are never handed out from the cache.
        viewCache.clear()
        super.setContentView(layoutResID)
    }

    /**
     * Gives the view as the SDK's stubs do, unchecked for null, so screens can use it directly.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : View?> findViewById(id: Int): T = super.findViewById<View>(id) as T

    /**
     * A missing view is not cached, so its id is looked up again on each call.
     */
    fun `_$_findCachedViewById`(id: Int): View? =
        viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
}
