/*
 * Pins the doorman actor to the scan-stool story clip while a party is in the hub right after the
 * scan world stage, with the doorman neither player-held nor captured. apply checks that context,
 * then writes the clip and a frame chosen by frame.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Doorman;

import net.minecraft.util.Mth;

public final class Tutorial {
    public static final String CLIP = "story_scan_stool";
    public static final int FRAMES = 1703;
    public static final int SPEECH = 41;
    public static final double MOVIE_ZERO = 20.0d * 60.0d;

    public static boolean context(Party party) {
        return party.stage.equals(Stage.HUB.id) && !party.doormanPlayer && !party.doormanCaptured
                && Staging.previous(party) == Stage.SCAN_WORLD;
    }

    public static float yaw(float frame, float seatYaw) {
        // Frame 34.5 gives progress 0.5, which the cubic curve keeps at 0.5, so the result is
        // seatYaw minus 70.5. Frame 23 or earlier gives seatYaw minus 141, and frames from 46 on
        // return seatYaw.
        float progress = Mth.m_14036_((frame - 23.0f) / 23.0f, 0.0f, 1.0f);
        float eased = progress < 0.5f
                ? 4.0f * progress * progress * progress
                : 1.0f - (float) Math.pow(-2.0f * progress + 2.0f, 3.0d) / 2.0f;
        return seatYaw - 141.0f * (1.0f - eased);
    }

    private static int frame(Party party, Doorman actor) {
        // After the scan world line is heard, the actor's tick advances by one per call up to
        // 1702. An actor on another clip jumps straight to 1702.
        if (party.heard.contains(Stage.SCAN_WORLD.id)) {
            int previous = actor.getStoryClip().equals(CLIP) ? actor.getSceneTicks() : -1;
            return previous >= 0 && previous < FRAMES - 1 ? previous + 1 : FRAMES - 1;
        }
        double source = party.dialogueAfter.equals(Stage.SCAN_WORLD.id)
                ? Dialogue.sourceSeconds(party.id) : Double.NaN;
        if (Double.isFinite(source)) {
            // Source time counts from 1200 seconds at 20 frames per second, so 1201.5 seconds maps
            // to frame 30.
            return Mth.m_14045_((int) Math
                    .round((source - MOVIE_ZERO) * 20.0d), 0, FRAMES - 1);
        }
        // Without a finite source time, elapsed ticks are used, held between 0 and SPEECH.
        return (int) Math.min(SPEECH, Math.max(0L, party.elapsed));
    }

    public static void apply(Party party, Doorman actor) {
        if (!context(party) || actor == null || actor.m_213877_()
                || !actor.m_9236_().m_46472_().equals(Stage.HUB.dimension())) return;
        int frame = frame(party, actor);
        actor.setStoryClip(CLIP);
        actor.setSceneTicks(frame);
    }

    private Tutorial() {}
}
