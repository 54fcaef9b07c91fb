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
     * A null item gives 0. Horizontal items add offsetX to the stacked offset and vertical items
     * add offsetY.
     */
    public static int measureItemOffset(LayoutItem item, int index) {
        if (item == null) {
            return 0;
        }
        if (item.getOrientation() == Orientation.HORIZONTAL) {
            int vertical = 0;
            // This repeats the outer test, so the stacked branch is the only one that runs for a
            // horizontal item.
            if (item.getOrientation() == Orientation.HORIZONTAL) {
                vertical = computeStackedOffset(item, index);
            } else {
                int horizontal = item.itemSize;
                vertical = horizontal;
                if (item.getOverflowMode() == OverflowMode.DROP) {
                    vertical = horizontal * 3;
                }
            }
            return vertical + item.offsetX;
        } else {
            int horizontal;
            // The outer branch already excludes HORIZONTAL, so computeStackedOffset is what runs
            // here.
            if (item.getOrientation() == Orientation.HORIZONTAL) {
                horizontal = item.itemSize;
                if (item.getOverflowMode() == OverflowMode.DROP) {
                    horizontal = horizontal * 3;
                }
            } else {
                horizontal = computeStackedOffset(item, index);
            }
            return horizontal + item.offsetY;
        }
    }

    // Walks the stacked items; each one takes half the padding before it.
    public static int computeStackedOffset(LayoutItem item, int index) {
        int offset = 0;
        int vertical = item.itemCount;
        int horizontal = item.itemSize;
        int horizontalSpacing = item.padding;
        int verticalSpacing = item.itemSpacing;
        for (int i = 0; i < vertical; i++) {
            // Example: padding 10, size 20, spacing 4 gives index 0 at 25 and index 1 at 74 (25 +
            // 44 + 5). Odd padding loses its remainder to integer division.
            offset += (horizontalSpacing / 2) + horizontal;
            if (index == i) {
                return offset;
            }
            offset += horizontal + verticalSpacing + (horizontalSpacing / 2);
        }
        if (item.getOverflowMode() == OverflowMode.DROP) {
            offset += horizontal * 2;
        }
        return offset;
    }

}
