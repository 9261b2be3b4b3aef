// Stand-in for Minecraft's Util (the host is not available here): only what the mod calls.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    private static final ExecutorService NON_CRITICAL_IO = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "IO-Worker");
        thread.setDaemon(true);
        return thread;
    });

    private Util() {
    }

    /** Milliseconds of a monotonic clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static ExecutorService nonCriticalIoPool() {
        return NON_CRITICAL_IO;
    }
}
