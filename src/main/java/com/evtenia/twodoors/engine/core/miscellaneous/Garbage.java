/*
 * check samples the free heap and caches the answer. isMemoryNotEnough returns the last cached
 * answer, which is false before any check.
 */
package com.evtenia.twodoors.engine.core.miscellaneous;

/**
 * Memory watch: while less than 300 MiB of the heap in use is free, off-screen views wait.
 */
public final class Garbage {
    private static final long LIMIT = 300L * 1024L * 1024L;
    private static boolean memoryNotEnough;

    public static void check() {
        memoryNotEnough = Runtime.getRuntime().freeMemory() < LIMIT;
    }

    public static boolean isMemoryNotEnough() { return memoryNotEnough; }

    private Garbage() {}
}
