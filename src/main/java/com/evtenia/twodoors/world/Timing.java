package com.evtenia.twodoors.world;

/** Ticks left in the slot between two game times once the voiced ticks are taken out. */
public final class Timing {
    public static int sourcePause(double previousGameTime, double startGameTime,
                                  double nextGameTime, int voicedTicks) {
        // Each offset is rounded to ticks on its own. E.g. previous 0, start 1.02, next 3.0 gives
        // 60 - 20 = 40; with 30 voiced ticks the pause is 10, never below 0.
        int pause = (int) (Math.round((nextGameTime - previousGameTime) * 20.0)
                - Math.round((startGameTime - previousGameTime) * 20.0));
        return Math.max(0, pause - voicedTicks);
    }

    private Timing() {
    }
}
