/*
 * Loads the monitor animation JSON once, when the class initialises, and maps a scene tick to what
 * the monitor shows. sample checks the visibility switches first and then the texture switches.
 * For animated content it picks the latest frame of that content at or before the tick and returns
 * that frame's atlas UV rectangle. Content codes are 0 for horse, 2 for cave frames or fiberglass
 * keys, 1 for any other texture and 3 for hidden. Any read or validation failure surfaces as
 * IllegalStateException during class initialisation.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Timeline {
    public record Sample(int content, int frame, float u0, float v0, float u1, float v1) {
    }

    private record Frame(int index, double tick, int content) {
    }

    private record Switch(double tick, int value) {
    }

    private record Data(int width, int height, int size, int columns, List<Frame> frames, List<Switch> visibility,
                        List<Switch> textures) {
    }

    private static final Data DATA = read();

    private static Data read() {
        try (InputStream rawInput = Timeline.class.getResourceAsStream("/assets/twodoors/model_data/final_monitor_timeline.json")) {
            if (rawInput == null) {
                throw new IOException("Missing final monitor timeline");
            }
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(rawInput, StandardCharsets.UTF_8)
            ).getAsJsonObject();

            int width = root.get("width").getAsInt();
            int height = root.get("height").getAsInt();
            int tileSize = root.get("tileSize").getAsInt();
            int columns = root.get("columns").getAsInt();
            ArrayList<Frame> frames = new ArrayList<>();
            ArrayList<Switch> visibility = new ArrayList<>();
            ArrayList<Switch> textures = new ArrayList<>();
            for (JsonElement value : root.getAsJsonArray("frames")) {
                JsonObject source = value.getAsJsonObject();
                int index = source.get("index").getAsInt();
                double sceneTick = source.get("sceneTick").getAsDouble();
                String content = source.get("content").getAsString();
                // Indexes must run 0, 1, 2 and so on in order, because each index is used directly
                // as its atlas cell.
                if (index != frames.size()
                        || !Double.isFinite(sceneTick)
                        || !(content.equals("horse") || content.equals("cave"))) {
                    throw new IOException("Invalid observed monitor frame");
                }
                frames.add(new Frame(index, sceneTick, content.equals("horse") ? 0 : 2));
            }
            for (JsonElement value : root.getAsJsonArray("visibility")) {
                JsonArray source = value.getAsJsonArray();
                visibility.add(new Switch(source.get(0).getAsDouble(), source.get(1).getAsBoolean() ? 1 : 0));
            }
            for (JsonElement value : root.getAsJsonArray("sourceTextureKeys")) {
                JsonArray source = value.getAsJsonArray();
                String texture = source.get(1).getAsString();
                textures.add(new Switch(source.get(0).getAsDouble(),
                        texture.contains("Horse_") ? 0 : texture.contains("Fiberglass_") ? 2 : 1));
            }

            // Rows needed, rounded up: 10 frames in 4 columns need 3 rows, so the height must be
            // at least 3 tile sizes.
            int sheetTiles = (frames.size() + columns - 1) / columns;
            if (tileSize <= 0 || columns <= 0 || width != tileSize * columns
                    || height < tileSize * sheetTiles) {
                throw new IOException("Invalid monitor atlas dimensions");
            }
            return new Data(width, height, tileSize, columns, List.copyOf(frames),
                    List.copyOf(visibility), List.copyOf(textures));
        } catch (IOException | RuntimeException ex) {
            throw new IllegalStateException("Cannot read final monitor animation", ex);
        }
    }

    /**
     * Expects switches in ascending tick order and returns the value of the last one at or before
     * tick. With (0, 1) and (10, 0), tick 5 gives 1, tick 10 gives 0 and tick -1 gives the
     * fallback.
     */
    private static int at(List<Switch> switches, double tick, int fallback) {
        int value = fallback;
        for (Switch key : switches) {
            if (key.tick > tick) {
                break;
            }
            value = key.value;
        }
        return value;
    }

    /**
     * Starting from 1, the value sample uses before any texture key, this collects the rounded-up
     * tick of each change of content. A leading key of 1 therefore adds nothing.
     */
    public static List<Integer> soundSwitches() {
        ArrayList<Integer> ticks = new ArrayList<>();
        int previous = 1;
        for (Switch key : DATA.textures) {
            if (key.value != previous) {
                ticks.add((int) Math.ceil(key.tick));
            }
            previous = key.value;
        }
        return List.copyOf(ticks);
    }

    public static Sample sample(float sceneTick) {
        // The monitor is hidden for NaN or infinite ticks and before the first visibility switch.
        if (!Float.isFinite(sceneTick) || at(DATA.visibility, sceneTick, 0) == 0) {
            return new Sample(3, -1, 0, 0, 1, 1);
        }
        int content = at(DATA.textures, sceneTick, 1);
        if (content == 1) {
            return new Sample(1, -1, 0, 0, 1, 1);
        }

        // A tick before the content's first frame falls back to that first frame. Later frames
        // replace the selection until one lies past the tick.
        Frame selected = null;
        for (Frame frame : DATA.frames) {
            if (frame.content != content) {
                continue;
            }
            if (selected == null) {
                selected = frame;
            }
            if (frame.tick > sceneTick) {
                break;
            }
            selected = frame;
        }
        // Only reached when a texture key names content that has no frames, for example fiberglass
        // keys without any cave frames.
        if (selected == null) {
            throw new IllegalStateException("Missing observed monitor content " + content);
        }
        // Half-texel insets keep sampling inside the tile. Index 5 with 4 columns and size 64
        // gives cell (64, 64), so u0 = 64.5 / width.
        float x = (selected.index % DATA.columns) * DATA.size;
        float y = (selected.index / DATA.columns) * DATA.size;
        return new Sample(
                content,
                selected.index,
                (x + 0.5F) / DATA.width,
                (y + 0.5F) / DATA.height,
                (x + DATA.size - 0.5F) / DATA.width,
                (y + DATA.size - 0.5F) / DATA.height
        );
    }

    private Timeline() {
    }
}
