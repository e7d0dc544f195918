package com.evtenia.twodoors;

public final class Memory {
    /**
     * 300 MiB, that is 314,572,800 bytes.
     */
    public static final long RESERVE = 300L * 1024L * 1024L;

    // Heap that can still be claimed: the maximum minus what is committed and in use.
    public static long available(long maximum, long committed, long free) {
        // With a max of 4096 MiB, 1024 committed and 256 free, 768 is in use and 3328 is
        // available. Both clamps keep the result at zero or more.
        return Math.max(0L, maximum - Math.max(0L, committed - free));
    }

    /**
     * True when at least RESERVE bytes can still be claimed.
     */
    public static boolean hasReserve(long maximum, long committed, long free) {
        return available(maximum, committed, free) >= RESERVE;
    }

    private Memory() {
    }
}
