package androidx.room

/*
 * The library pieces that TwoArgRunnable's cases 0 and 1 read (Room's multi-instance
 * invalidation client and transaction executor); nothing in the app builds them.
 */

class InvalidationClient(@JvmField val tracker: Tracker) {

    /**
     * TwoArgRunnable case 0 iterates this map while holding its lock.
     */
    class Tracker(@JvmField val observerMap: MutableMap<Any, Wrapper>)

    fun interface Wrapper {
        fun notifyByTableNames(tables: Array<String>)
    }

    /**
     * TwoArgRunnable case 0 skips observers of this type.
     */
    open class RemoteObserver
}

fun interface TaskQueue {
    fun scheduleNext()
}

/** Scrolls a console screen's response log to its end once the appended text is laid out. */
class ScrollToEndRunnable(val taskId: Int, val target: base.BaseActivity) : Runnable {
    /**
     * A target without a scroll view under that id throws on the cast.
     */
    override fun run() {
        (target.`_$_findCachedViewById`(cz.drariren.wddriver.R.id.scroll) as androidx.core.widget.NestedScrollView)
            .fullScroll(android.view.View.FOCUS_DOWN)
    }
}
