package util.comparison

/** Orders [Comparable] objects in the reverse of their natural ordering. */
internal object ReverseOrderComparator: Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        // Arguments swapped, so for Ints 1 and 2 the result is positive.
        return b.compareTo(a)
    }

    /**
     * Reversing returns the natural singleton, so reversing twice gives natural order.
     */
    override fun reversed(): Comparator<Comparable<Any>> {
        return NaturalOrderComparator
    }

}
