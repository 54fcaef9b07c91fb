package app.layout;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds only the starting id constant.
 */
public final class IdHolder {

    public static final int INITIAL_ID = 0;

    static {
        // The counter is created but never kept.
        new AtomicInteger(1);
    }

}
