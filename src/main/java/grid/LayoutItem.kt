package grid

import options.OverflowMode

/** One row or column of equal items: their count, size, padding, spacing and offsets. */
class LayoutItem {
    /**
     * A plain mutable holder. It starts with zero sizes, horizontal orientation and no overflow.
     */
    @JvmField var itemCount: Int = 0
    @JvmField var itemSize: Int = 0
    @JvmField var padding: Int = 0
    @JvmField var itemSpacing: Int = 0
    @JvmField var offsetX: Int = 0
    @JvmField var offsetY: Int = 0
    var orientation: Orientation = Orientation.HORIZONTAL
    var overflowMode: OverflowMode = OverflowMode.NONE
}
