package androidx.room

/*
 * The smallest shapes of the library pieces that r_2's cases 0 and 1 were merged from (Room's
 * multi-instance invalidation client and transaction executor); nothing in the app builds them.
 */

class q_2(@JvmField val b: Tracker) {

    class Tracker(@JvmField val k: MutableMap<Any, Wrapper>)

    fun interface Wrapper {
        fun b(tables: Array<String>)
    }

    open class a
}

fun interface h0_2 {
    fun a()
}

/** Scrolls a console screen's response log to its end once the appended text is laid out. */
class m_2(val taskId: Int, val target: base.BaseActivity) : Runnable {
    override fun run() {
        (target.`_$_findCachedViewById`(cz.drariren.wddriver.R.id.scroll) as androidx.core.widget.NestedScrollView)
            .fullScroll(android.view.View.FOCUS_DOWN)
    }
}
