/*
 * Chooses which animation clip a Doorman plays and the tick within that clip, based on its story
 * clip, scene ticks, gesture, pending offer clip and movement speed. select is a single ordered
 * chain of checks in which the first match wins, so scripted scenes outrank walking, and walking
 * outranks a plain story clip or a gesture pose. Most scripted scenes cap their time at a fixed
 * end tick, so the last frame holds once the scene runs past it.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Doorman;

/** Picks the clip and playback time for a Doorman's current state. */
public final class Animation {
    /**
     * Clip name plus the time, in ticks, at which to sample it.
     */
    public record Playback(String clip, float ticks) {}
    /**
     * partial is the fraction of a tick added to integer counters for smooth playback, and speed
     * is compared against 0.03 to tell moving from standing.
     */
    public static Playback select(Doorman m, float partial, float speed) {
        int gesture = m.getGesture();
        // Fallback time for non-scene clips: f_19797_ plus the partial tick.
        float time = m.f_19797_ + partial;
        // Scripted scenes play only once scene ticks are non-negative, and Math.min caps the time
        // at the clip's end; for example, at 300 scene ticks this returns 263, holding the final
        // frame.
        if (m.getStoryClip().equals("story_black_house_return") && m.getSceneTicks() >= 0)
            return new Playback("story_black_house_return", Math.min(263F, m.getSceneTicks() + partial));
        // Like the captive and release clips below, this one clamps negative scene ticks to 0
        // instead of skipping, so it shows its first frame before the scene starts.
        if (Prison.performing(m)) return new Playback("story_ice_capture_white_man", Math.min(45F, Math.max(0, m.getSceneTicks()) + partial));
        if (m.getStoryClip().equals("story_single_door_native") && m.getSceneTicks() >= 0) return new Playback("story_single_door_native", Math.min(234F, m.getSceneTicks() + partial));
        if (m.getStoryClip().equals("story_scan_stool") && m.getSceneTicks() >= 0) return new Playback("story_scan_stool", Math.min(1702F, m.getSceneTicks() + partial));
        if (m.getStoryClip().equals("story_stool") && m.getSceneTicks() >= 0) return new Playback("story_stool", Math.min(612F, m.getSceneTicks() + partial));
        if (m.getStoryClip().equals("story_portrait_return_native") && m.getSceneTicks() >= 0) return new Playback("story_portrait_return_native", Math.min(318F, m.getSceneTicks() + partial));
        if (m.getStoryClip().equals("story_rescue_return") && m.getSceneTicks() >= 0) return new Playback("story_rescue_return", Math.min(285F, m.getSceneTicks() + partial));
        if (m.getStoryClip().equals("story_village_return") && m.getSceneTicks() >= 0) return new Playback("story_village_return", Math.min(631F, m.getSceneTicks() + partial));
        if (m.getStoryClip().equals("story_exile_dialogue") && m.getSceneTicks() >= 0) return new Playback("story_exile_dialogue", Math.min(3119F, m.getSceneTicks() + partial));
        if (m.getStoryClip().equals("story_ice_captive")) return new Playback("story_ice_captive", Math.min(143F, Math.max(0, m.getSceneTicks()) + partial));
        if (m.getStoryClip().equals("story_ice_escape") && m.getSceneTicks() >= 0) return new Playback("story_ice_escape", Math.min(280F, m.getSceneTicks() + partial));
        if (m.getStoryClip().equals("story_ice_release")) return new Playback("story_ice_release", Math.min(43F, Math.max(0, m.getSceneTicks()) + partial));
        // This link state between ice scenes uses plain locomotion clips on the age-based time.
        if (m.getStoryClip().equals("ice_escape_link")) return new Playback(speed > 0.03F ? "sprinting" : "idle", time);
        // Any Doorman in the GREEN_BABY stage dimension with a started scene plays the talk clip,
        // with no upper cap on its time.
        if (m.m_9236_().m_46472_().equals(Stage.GREEN_BABY.dimension()) && m.getSceneTicks() >= 0)
            return new Playback("story_green_talk", m.getSceneTicks() + partial);
        if (m.getStoryClip().equals("story_final_capture") && m.getSceneTicks() >= 0) return new Playback("story_final_capture", Math.min(358F, m.getSceneTicks() + partial));
        // Gestures 8 and 9 are checked here so they outrank the freedom, hallway and offer clips
        // below.
        if (gesture == 8) return new Playback("final_struggle", m.getGestureTicks(partial));
        if (gesture == 9) return new Playback("story_final_reveal", m.getGestureTicks(partial));
        // Scene time is shifted forward by 520 before Escape.frame maps it.
        if (m.getStoryClip().equals("story_final_freedom_native") && m.getSceneTicks() >= 0) return new Playback("story_final_freedom_native", Escape.frame(520 + m.getSceneTicks() + partial));
        if (m.getStoryClip().equals("story_hall_native") && m.getSceneTicks() >= 0)
            return Hallway.animation(m.getSceneTicks() + partial);
        if (m.getStoryClip().equals("story_hall") && m.getSceneTicks() >= 0)
            return Hallway.legacyAnimation(m.getSceneTicks() + partial);
        // A pending offer clip overrides walking and every gesture pose.
        if (!m.getOfferClip().isEmpty())
            return new Playback(m.getOfferClip(), m.getOfferTicks(partial));
        // Moving faster than 0.03 plays the walk, unless the gesture counts as seated, in which
        // case it keeps its pose below.
        if (speed > 0.03F && !Doorman.isSeatedGesture(gesture)) return new Playback("walking_very_simple", time);
        // Any other non-empty story clip plays on the story clock.
        if (!m.getStoryClip().isEmpty()) return new Playback(m.getStoryClip(), m.getStoryTicks(partial));
        String clip = switch (gesture) {
            case 1, 2 -> "story_point";
            case 3, 4 -> m.getDialogueTicks() > 0 ? "story_talk" : "idle";
            case 5 -> "story_ground";
            case 6 -> "story_stool";
            case 7 -> m.getDialogueTicks() > 0 ? "story_talk" : "idle";
            default -> "idle";
        };
        // Clips named story_ sample the gesture clock, while idle uses the age-based time.
        return new Playback(clip, clip.startsWith("story_") ? m.getGestureTicks(partial) : time);
    }

    private Animation() {}
}
