/*
 * Accepts a dialogue line only when its id uses lowercase letters, digits and underscores, and its
 * audio_id names the matching registered doorman sound. For example, id hello_1 needs audio_id
 * twodoors:doorman.hello_1.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonObject;
import com.evtenia.twodoors.Doors;

public final class Voice {
    public static boolean allowed(JsonObject line) {
        if (!line.has("id") || !line.has("audio_id")
                || line.get("audio_id").isJsonNull()) return false;
        String id = line.get("id").getAsString();
        if (!id.matches("[a-z0-9_]+")) return false;
        String event = "doorman." + id;
        return line.get("audio_id").getAsString().equals("twodoors:" + event)
                && Doors.SOUND_EVENTS.containsKey(event);
    }

    private Voice() {}
}
