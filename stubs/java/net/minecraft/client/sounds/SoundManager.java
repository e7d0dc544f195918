// Plain stand-in for Minecraft 1.20.1's SoundManager: sound events from sounds.json, and a record of what plays and stops, handed to HEARD.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundManager {
    /** EMPTY_SOUND */
    public static final Sound f_120344_ = new Sound(new ResourceLocation("minecraft", "empty"), 1F, 1F, false);
    private final Map<String, Map<ResourceLocation, WeighedSoundEvents>> byNamespace = new HashMap<>();
    private final List<SoundInstance> active = new ArrayList<>();
    private final List<String> played = new ArrayList<>();
    /** Told of each sound that starts playing, as "namespace:path (source)" (the launcher prints it). */
    public static java.util.function.Consumer<String> HEARD = line -> { };

    /** getSoundEvent(location): from the namespace's sounds.json; the host's own (minecraft) events always exist */
    public WeighedSoundEvents m_120384_(ResourceLocation location) {
        Map<ResourceLocation, WeighedSoundEvents> events = byNamespace.computeIfAbsent(location.m_135827_(), SoundManager::load);
        // When no minecraft sounds.json is found, this stub gives any minecraft location a
        // one-file event, while Minecraft returns null for an event it has not registered.
        if (events.isEmpty() && location.m_135827_().equals("minecraft")) {
            WeighedSoundEvents own = new WeighedSoundEvents(location);
            own.m_120451_(new Sound(location, 1F, 1F, false));
            return own;
        }
        return events.get(location);
    }

    private static Map<ResourceLocation, WeighedSoundEvents> load(String namespace) {
        Map<ResourceLocation, WeighedSoundEvents> events = new HashMap<>();
        try (InputStream in = SoundManager.class.getResourceAsStream("/assets/" + namespace + "/sounds.json")) {
            if (in == null) return events;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                WeighedSoundEvents event = new WeighedSoundEvents(new ResourceLocation(namespace, entry.getKey()));
                JsonObject body = entry.getValue().getAsJsonObject();
                if (body.has("sounds")) {
                    for (JsonElement sound : body.getAsJsonArray("sounds")) {
                        Sound added;
                        if (sound.isJsonPrimitive()) {
                            added = new Sound(new ResourceLocation(namespace, sound.getAsString()), 1F, 1F, false);
                        } else {
                            // Only name, volume, pitch and stream are read; an entry of type event
                            // is taken as a file, where Minecraft points it at another event, and
                            // weight and preload are ignored.
                            JsonObject s = sound.getAsJsonObject();
                            ResourceLocation name = new ResourceLocation(s.get("name").getAsString());
                            added = new Sound(name.m_135827_().equals("minecraft") && !s.get("name").getAsString().contains(":") ? new ResourceLocation(namespace, name.m_135815_()) : name,
                                    s.has("volume") ? s.get("volume").getAsFloat() : 1F, s.has("pitch") ? s.get("pitch").getAsFloat() : 1F, s.has("stream") && s.get("stream").getAsBoolean());
                        }
                        // As the host does, a sound whose file does not exist is left out of its event.
                        if (net.minecraft.client.Minecraft.m_91087_().m_91098_().m_213713_(added.m_119790_()).isPresent()) event.m_120451_(added);
                        else org.slf4j.LoggerFactory.getLogger(SoundManager.class).warn("File {} does not exist, cannot add it to event {}", added.m_119787_(), event.location());
                    }
                }
                events.put(event.location(), event);
            }
        } catch (Exception bad) {
            org.slf4j.LoggerFactory.getLogger(SoundManager.class).warn("Invalid sounds.json in {}: {}", namespace, bad.toString());
        }
        return events;
    }

    /** play(sound): fires PlaySoundEvent, then plays what it leaves if the event is known */
    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(this, sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance playing = event.getSound();
        if (playing == null) return;
        WeighedSoundEvents events = playing.m_6775_(this);
        // Unknown and empty events are dropped silently here, where Minecraft's sound engine logs
        // a warning once per location.
        if (events == null || playing.m_5891_() == f_120344_) return;
        active.add(playing);
        played.add(playing.m_7904_() + " (" + playing.m_8070_().m_12676_() + ")");
        HEARD.accept(played.get(played.size() - 1));
    }

    /** stop(sound) */
    public void m_120399_(SoundInstance sound) { active.remove(sound); }

    /** stop(location, source): either may be null for any */
    public void m_120386_(ResourceLocation location, SoundSource source) {
        active.removeIf(s -> (location == null || s.m_7904_().equals(location)) && (source == null || s.m_8070_() == source));
    }

    /** stop() */
    public void m_120407_() { active.clear(); }

    /** isActive(sound) */
    public boolean m_120403_(SoundInstance sound) { return active.contains(sound); }

    /** tick(paused): ticks tickable sounds, drops stopped ones and one-shot sounds that have had their tick */
    public void m_120389_(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : List.copyOf(active)) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.m_7788_();
                if (tickable.m_7801_()) active.remove(sound);
            } else if (!sound.m_7775_()) {
                active.remove(sound);
            }
        }
    }

    /** Sounds playing now. */
    public List<SoundInstance> active() { return List.copyOf(active); }

    /** Every sound started so far as "namespace:path (source)", oldest first. */
    public List<String> played() { return List.copyOf(played); }

    public void clearPlayed() { played.clear(); }
}
