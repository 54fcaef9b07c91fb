package androidx.lifecycle

/** A LiveData's data and the mark of data not yet set. */
class LiveDataFields<T>(@JvmField val data: Any?) {
    companion object {
        /**
         * Compared by identity, so no value a caller stores can be mistaken for this mark.
         */
        @JvmField val NOT_SET = Any()
    }
}
