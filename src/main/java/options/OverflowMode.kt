package options

/** What the last item does past the end: nothing, or drop by extra item sizes. */
enum class OverflowMode {
    /**
     * NONE is the mode a new LayoutItem starts with.
     */
    NONE,
    DROP
}
