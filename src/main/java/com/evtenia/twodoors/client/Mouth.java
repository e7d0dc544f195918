/*
 * Looks up a mouth-opening curve for a sound id and returns its value at a given time. The curves
 * come from a JSON resource that is parsed once, on the first sample call after class load or
 * clear. Each top-level key names a cue with a sample rate, a duration and an array of values
 * clamped to 0–1. sample interpolates linearly between neighbouring values and returns -1 for an
 * unknown sound.
 */
package com.evtenia.twodoors.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;

public final class Mouth {
    public static void clear() {
        CUES.clear();
        loaded = false;
    }

    public static float sample(
            ResourceManager resources,
            String sound,
            float seconds) {
        if (!loaded) {
            load(resources);
        }

        // Drops any namespace before a colon and a leading doorman. prefix, so
        // twodoors:doorman.greet and greet both look up greet.
        String key = sound.substring(sound.indexOf(':') + 1);
        if (key.startsWith("doorman.")) {
            key = key.substring("doorman.".length());
        }
        Cue cue = CUES.get(key);
        if (cue == null) {
            return -1F;
        }
        // The argument is divided by 20 first. For example, 31 becomes 1.55 s; with hz 10 that is
        // position 15.5, halfway between values[15] and values[16]. Times outside the cue return
        // 0.
        float time = seconds / 20F;
        if (time < 0F || time >= cue.duration || cue.values.length == 0) {
            return 0F;
        }

        float position = time * cue.hz;
        int index = Math.min((int) position, cue.values.length - 1);
        float value = cue.values[index];
        // The last value interpolates toward 0 rather than holding steady.
        float next = index + 1 < cue.values.length
                ? cue.values[index + 1]
                : 0F;
        return Mth.m_14179_(position - index, value, next);
    }

    private static void load(ResourceManager resources) {
        // Set before reading, so a failed load is not retried until clear is called.
        loaded = true;
        try (Reader reader = new InputStreamReader(
                resources.m_215593_(RESOURCE).m_215507_(),
                StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry :
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                JsonObject object = entry.getValue().getAsJsonObject();
                float hz = object.get("frequency_hz").getAsFloat();
                float duration = object.get("duration_seconds").getAsFloat();
                JsonArray values = object.getAsJsonArray("mouth_open");
                // The negated comparisons also reject NaN; the array is capped at 240,000 entries
                // (20 × 60 × 200).
                if (!(hz > 0F) || hz > 240F
                        || !(duration > 0F)
                        || values.size() > 20 * 60 * 200) {
                    throw new IOException("Invalid mouth-cue dimensions");
                }
                float[] mouth = new float[values.size()];
                for (int i = 0; i < mouth.length; i++) {
                    mouth[i] = Mth.m_14036_(
                            values.get(i).getAsFloat(), 0F, 1F);
                    if (!Float.isFinite(mouth[i])) {
                        throw new IOException("Non-finite mouth cue");
                    }
                }
                CUES.put(entry.getKey(), new Cue(hz, duration, mouth));
            }
        } catch (Exception exception) {
            CUES.clear();
            LogUtils.getLogger().error(
                    "Unable to load Doorman voice amplitude cues", exception);
        }
    }

    private record Cue(float hz, float duration, float[] values) {
    }

    private static final ResourceLocation RESOURCE =
            new ResourceLocation(
                    "twodoors",
                    "model_data/doorman_mouth_cues.json");
    private static final Map<String, Cue> CUES = new HashMap<>();
    private static boolean loaded;

    private Mouth() {
    }
}
