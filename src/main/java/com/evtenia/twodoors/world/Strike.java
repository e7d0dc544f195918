package com.evtenia.twodoors.world;

/** Frame-based pose curves for a strike animation. */
public final class Strike {
    /** Key frames of the strike animation. */
    public static final int TRACK_UNTIL = 10, IMPACT = 16, END = 32;

    public record Pose(float bend, float reach) {}

    public static Pose sample(float frame) {
        // Non-finite frames and frames outside 0 to END give the rest pose. Recovery holds 1 until
        // frame 20 (IMPACT + 4), then eases to 0 over the 12 frames up to END.
        if (!Float.isFinite(frame) || frame < 0 || frame >= END) return new Pose(0, 0);
        float recovery = frame <= IMPACT + 4 ? 1 : 1 - smooth((frame - IMPACT - 4) / (END - IMPACT - 4));
        return new Pose(smooth(frame / 12) * recovery, smooth((frame - 2) / 12) * recovery);
    }

    /** Arm sweep amount, rising after TRACK_UNTIL and easing out before END. */
    public static float armSweep(float frame) {
        // Rises over the 6 frames from TRACK_UNTIL to IMPACT.
        if (!Float.isFinite(frame) || frame <= TRACK_UNTIL || frame >= END) return 0;
        float rise = smooth((frame - TRACK_UNTIL) / (IMPACT - TRACK_UNTIL));
        // Up to frame 20 the clamp in smooth keeps recovery at 1.
        float recovery = 1 - smooth((frame - IMPACT - 4) / (END - IMPACT - 4));
        return rise * recovery;
    }

    /**
     * Smoothstep 3a² − 2a³ on input clamped to 0 to 1. For example, 0.5 gives 0.5.
     */
    private static float smooth(float amount) {
        amount = Math.max(0.0F, Math.min(1.0F, amount));
        return amount * amount * (3 - 2 * amount);
    }

    private Strike() {}
}
