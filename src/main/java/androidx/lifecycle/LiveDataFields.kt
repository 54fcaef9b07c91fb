package androidx.lifecycle

/** The LiveData fields TwoArgRunnable's case 7 reads: the data and the not-set mark. */
class LiveDataFields<T>(@JvmField val data: Any?) {
    companion object {
        @JvmField val NOT_SET = Any()
    }
}
