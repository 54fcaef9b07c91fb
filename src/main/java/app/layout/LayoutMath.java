package app.layout;

import grid.LayoutItem;
import grid.Orientation;
import options.OverflowMode;

/**
 * Static helpers that turn an item's orientation, size, padding and overflow mode into a pixel
 * offset.
 */
public final class LayoutMath {

    /**
     * A null item gives 0. HORIZONTAL items add offsetX to the stacked offset and VERTICAL items
     * add offsetY.
     */
    public static int measureItemOffset(LayoutItem item, int index) {
        if (item == null) {
            return 0;
        }
        if (item.getOrientation() == Orientation.HORIZONTAL) {
            int offset = 0;
            // This repeats the outer test, so the stacked branch is the only one that runs for a
            // HORIZONTAL item.
            if (item.getOrientation() == Orientation.HORIZONTAL) {
                offset = computeStackedOffset(item, index);
            } else {
                int size = item.itemSize;
                offset = size;
                if (item.getOverflowMode() == OverflowMode.DROP) {
                    offset = size * 3;
                }
            }
            return offset + item.offsetX;
        } else {
            int offset;
            // The outer branch already excludes HORIZONTAL, so computeStackedOffset is what runs
            // here.
            if (item.getOrientation() == Orientation.HORIZONTAL) {
                offset = item.itemSize;
                if (item.getOverflowMode() == OverflowMode.DROP) {
                    offset = offset * 3;
                }
            } else {
                offset = computeStackedOffset(item, index);
            }
            return offset + item.offsetY;
        }
    }

    // Walks the stacked items; each one takes half the padding before it.
    public static int computeStackedOffset(LayoutItem item, int index) {
        int offset = 0;
        int count = item.itemCount;
        int size = item.itemSize;
        int padding = item.padding;
        int spacing = item.itemSpacing;
        for (int i = 0; i < count; i++) {
            // Example: padding 10, size 20, spacing 4 gives index 0 at 25 and index 1 at 74 (25 +
            // 44 + 5). Odd padding loses its remainder to integer division.
            offset += (padding / 2) + size;
            if (index == i) {
                return offset;
            }
            offset += size + spacing + (padding / 2);
        }
        if (item.getOverflowMode() == OverflowMode.DROP) {
            offset += size * 2;
        }
        return offset;
    }

}
