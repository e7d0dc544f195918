/*
 * Maps entity ids to a model, texture and proxy name read from a JSON manifest, with a shared
 * fallback for anything missing. get fills a static map on its first call, and clear empties it so
 * the next get reads the manifest again.
 */
package com.evtenia.twodoors.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Slots {
    private static final ResourceLocation MANIFEST = new ResourceLocation("twodoors", "models/entity_slots.json");
    private static final Map<String, Slot> slots = new HashMap<>();
    private static boolean loaded;
    private static final Slot DEFAULT = new Slot(null,
            new ResourceLocation("twodoors", "textures/entity/proxies/unknown.png"), "humanoid");

    public record Slot(ResourceLocation model, ResourceLocation texture, String proxy) {
    }

    private Slots() {
    }

    public static void clear() {
        loaded = false;
        slots.clear();
    }

    public static Slot get(ResourceManager resources, String id) {
        if (!loaded) {
            // Set before reading, so a missing or malformed manifest is logged once rather than on
            // every call until clear. Entries stored before an exception stay in the map.
            loaded = true;
            try (Reader reader = new InputStreamReader(resources.m_215593_(MANIFEST).m_215507_(),
                    StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("slots").entrySet()) {
                    JsonObject value = entry.getValue().getAsJsonObject();
                    // model stays null when absent or JSON null. texture uses DEFAULT's when
                    // absent or when m_135820_ gives null, and proxy defaults to humanoid.
                    ResourceLocation model = value.has("model") && !value.get("model").isJsonNull()
                            ? ResourceLocation.m_135820_(value.get("model").getAsString())
                            : null;
                    ResourceLocation texture = value.has("texture")
                            ? ResourceLocation.m_135820_(value.get("texture").getAsString())
                            : DEFAULT.texture;
                    slots.put(entry.getKey(), new Slot(model, texture == null ? DEFAULT.texture : texture,
                            value.has("proxy") ? value.get("proxy").getAsString() : "humanoid"));
                }
            } catch (Exception exception) {
                LogUtils.getLogger()
                        .warn("Could not read entity visual slots; normal humanoid fallback remains available", exception);
            }
        }
        // Unknown ids, and every id when nothing has loaded, share the single DEFAULT instance.
        return slots.getOrDefault(id, DEFAULT);
    }
}
