/*
 * Sets the hub doorman's stool clip and its frame on each call while the party is in the hub after
 * returning from the sky city, and only while neither doormanPlayer nor doormanCaptured is set.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Doorman;

import net.minecraft.util.Mth;

/** Drives the doorman's stool clip in the hub after the party returns from the sky city. */
public final class Introduction {
    public static final int FRAMES = 613;
    public static final int SPEECH = 61;
    public static final String CLIP = "story_stool";

    public static boolean context(Party party) {
        return party.stage.equals(Stage.HUB.id) && !party.doormanPlayer && !party.doormanCaptured
            && Staging.previous(party) == Stage.SKY_CITY;
    }

    private static int frame(Party party, Doorman actor) {
        // Once the sky-city dialogue has been heard, the clip advances one frame per call from its
        // current frame and holds at 612.
        if (party.heard.contains(Stage.SKY_CITY.id)) {
            var current = actor.getStoryClip().equals(CLIP) ? actor.getSceneTicks() : -1;
            return current >= 0 && current < FRAMES - 1 ? current + 1 : FRAMES - 1;
        }
        // Before that, the frame follows the dialogue's native ticks clamped to 0..612, or, when
        // there are none, the elapsed ticks capped at SPEECH.
        var native_ = party.dialogueAfter.equals(Stage.SKY_CITY.id) ? Dialogue.nativeTicks(party.id) : -1;
        if (native_ >= 0) return Mth.m_14045_(native_, 0, FRAMES - 1);
        return (int) Math.min(SPEECH, Math.max(0L, party.elapsed));
    }

    public static void apply(Party party, Doorman actor) {
        if (!context(party) || actor == null || actor.m_213877_()
            || !actor.m_9236_().m_46472_().equals(Stage.HUB.dimension())) return;
        var frame = frame(party, actor);
        actor.setStoryClip(CLIP);
        // The doorman is mirrored whenever door targets exist or reverseDoorSides is false.
        actor.setStoryMirrored(!party.doorTargets.isEmpty() || !Sessions.reverseDoorSides(party));
        actor.setSceneTicks(frame);
    }

    private Introduction() {}
}
