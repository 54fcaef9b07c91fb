package util.comparison

internal object ComparableUtils {

    /** Compares two nullable values; null sorts before any non-null value. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T: Comparable<*>> compareNullable(a: T?, b: T?): Int {
        return when {
            // Identity check first, so two nulls compare equal.
            a === b -> 0
            a == null -> -1
            b == null -> 1
            else -> {
                // Unchecked cast; values of unrelated types throw ClassCastException at compareTo.
                val cmp = a as Comparable<Any>
                cmp.compareTo(b)
            }
        }
    }
}
