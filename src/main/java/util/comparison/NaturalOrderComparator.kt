package util.comparison

/**
 * A comparator that orders [Comparable] objects using their natural ordering.
 * @see Comparable
 */
internal object NaturalOrderComparator: Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        // Throws NullPointerException or ClassCastException as the element's own compareTo does.
        return a.compareTo(b)
    }

    /**
     * Returns the shared reverse singleton rather than wrapping this comparator.
     */
    override fun reversed(): Comparator<Comparable<Any>> {
        return ReverseOrderComparator
    }
}
