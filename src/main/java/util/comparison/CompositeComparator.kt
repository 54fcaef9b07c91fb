package util.comparison

/** Compares by each key selector in turn; the first non-zero result decides. */
class CompositeComparator<T>(@JvmField val keySelectors: Array<(T) -> Comparable<*>?>) :
        Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Selectors run in array order; later ones only break ties. An empty array makes every
        // pair equal.
        keySelectors.forEach {
            val cmp = ComparableUtils.compareNullable(it.invoke(a), it.invoke(b))
            if (cmp != 0) {
                return cmp
            }
        }
        return 0
    }
}
