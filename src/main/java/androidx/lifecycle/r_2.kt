package androidx.lifecycle

/** The smallest shape of the mediator that r_2's case 7 hands another LiveData's data to. */
class r_2<T> : MutableLiveData<T>() {
    fun j(value: T?) {
        @Suppress("UNCHECKED_CAST")
        setValue(value as T)
    }
}

/** The smallest shape of the LiveData fields r_2's case 7 reads: the data and the not-set mark. */
class LiveDataFields<T>(@JvmField val d: Any?) {
    companion object {
        @JvmField val j = Any()
    }
}
