// Stand-in for the comparator of Flipper's databases plugin (com.facebook.flipper:flipper), which
// keeps the databases sorted by name.
package descriptors

class EntryComparator : Comparator<String> {
    override fun compare(first: String, second: String): Int = first.compareTo(second)
}
