package io.bidmachine.analytics;

import java.io.Closeable;
import java.io.Flushable;

public class Utils {
    /** Flushes, ignoring a null target and any failure. */
    public static void flush(Flushable flushable) {
        try {
            if (flushable != null) {
                flushable.flush();
            }
        } catch (Exception ignored) {
        }
    }

    /** Closes, ignoring a null target and any failure. */
    public static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }
}
