package grid

/** The direction items are laid out in. */
enum class Orientation {
    /**
     * HORIZONTAL is the orientation a new LayoutItem starts with.
     */
    HORIZONTAL,
    VERTICAL
}
