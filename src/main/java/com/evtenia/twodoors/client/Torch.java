/*
 * Lights the mod's worlds around players holding a torch-like item in either hand. Every fourth
 * client tick, tick rebuilds a map from each world's light engine to up to eight torch positions.
 * When a world's list changes, it queues the render sections around both the old and the new
 * positions. packed is the read side: it raises the low byte of a packed light value using that
 * map. Queued sections drain at most four per tick through the world renderer, and leaving the
 * level clears both the map and the queue.
 */
package com.evtenia.twodoors.client;

import com.evtenia.twodoors.engine.core.Loader;
import com.evtenia.twodoors.world.Lighting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twodoors", value = Dist.CLIENT)
public final class Torch {
    private record Source(double x, double y, double z) {}
    private record Section(ClientLevel world, int x, int y, int z) {}

    /**
     * The map is always replaced as a whole with immutable copies and is volatile, so a call to
     * packed sees either the full old map or the full new one.
     */
    private static volatile Map<LevelLightEngine, List<Source>> sources = Map.of();
    /**
     * Insertion-ordered and de-duplicated, so each section is rebuilt once, in the order it was
     * queued.
     */
    private static final Set<Section> dirty = new LinkedHashSet<>();
    private static int tick;

    private static boolean torch(final ItemStack stack) {
        return stack.m_150930_(Items.f_42000_) || stack.m_150930_(Items.f_42053_) ||
                stack.m_150930_(Items.f_42778_) || stack.m_150930_(Items.f_42779_);
    }

    /** Raises the block-light part of a packed light value by the torches held nearby. */
    public static int packed(
            final BlockAndTintGetter world, final Vec3 point, final int original) {
        final var lights = sources.get(world.m_5518_());
        if (lights == null) {
            return original;
        }
        // Only the low byte is raised, to the strongest torch value for the squared distance; the
        // other bits of original pass through unchanged.
        var block = original & 0xff;
        for (final var light : lights) {
            final var x = point.f_82479_ - light.x;
            final var y = point.f_82480_ - light.y;
            final var z = point.f_82481_ - light.z;
            block = Math.max(block, Lighting.torchLight(x * x + y * y + z * z));
        }
        return original & ~0xff | block;
    }

    @SubscribeEvent
    public static void tick(final TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Without a level all state is dropped, so nothing carries into the next world.
        if (Minecraft.m_91087_().f_91073_ == null) {
            sources = Map.of();
            dirty.clear();
            return;
        }
        if (!Loader.getIsInitialized()) {
            return;
        }
        if (++tick % 4 == 0) {
            final var next = new HashMap<LevelLightEngine, List<Source>>();
            for (final var world : Loader.getClientWorlds()) {
                final var name = world.m_46472_().m_135782_().m_135815_();
                // Held torches light only the mod's own worlds, except the scan world and the void.
                if (!world.m_46472_().m_135782_().m_135827_().equals("twodoors") ||
                        name.equals("scan_world") || name.equals("final_void")) {
                    continue;
                }
                final var list = new ArrayList<Source>();
                for (final var player : world.m_6907_()) {
                    // Spectators never carry a light.
                    if (player.m_5833_() || (!torch(player.m_21205_()) && !torch(player.m_21206_()))) {
                        continue;
                    }
                    // The light sits at the centre of the block at the player's x and z, one block
                    // up: a player at y 64.0 gives floor(65.1) + 0.5 = 65.5.
                    list.add(new Source(
                            Math.floor(player.m_20185_()) + 0.5,
                            Math.floor(player.m_20186_() + 1.1) + 0.5,
                            Math.floor(player.m_20189_()) + 0.5));
                    // At most eight torches per world count; further holders are ignored.
                    if (list.size() == 8) {
                        break;
                    }
                }
                final var old = sources.getOrDefault(world.m_5518_(), List.of());
                // Record equality compares positions, so a player moving within the same block
                // triggers no rebuild.
                if (!old.equals(list)) {
                    // A changed torch invalidates the union of its old and new spheres so that the
                    // cached vertices can both gain terms and remove the previous torch exactly.
                    for (final var source : old) {
                        invalidate(world, source);
                    }
                    for (final var source : list) {
                        invalidate(world, source);
                    }
                }
                // Worlds without torches get no entry, so packed returns the original value for
                // them.
                if (!list.isEmpty()) {
                    next.put(world.m_5518_(), List.copyOf(list));
                }
            }
            sources = Map.copyOf(next);
        }
        // Rebuild only affected sections, at most four per client tick.
        final var iterator = dirty.iterator();
        for (var budget = 0; budget < 4 && iterator.hasNext(); budget++) {
            final var section = iterator.next();
            iterator.remove();
            // Sections of worlds that are no longer loaded are discarded instead of rebuilt.
            if (Loader.getClientWorlds().contains(section.world)) {
                Loader.getWorldRenderer(section.world.m_46472_())
                        .m_109770_(section.x, section.y, section.z);
            }
        }
    }

    private static void invalidate(final ClientLevel world, final Source light) {
        // Covers every section within 10 blocks on each axis. The cast binds before the shift, and
        // >> 4 also rounds negatives down: x 5.5 spans floor(-4.5) = -5 >> 4 = -1 up to 15 >> 4 =
        // 0.
        for (var x = (int) Math.floor(light.x - 10.0) >> 4;
            x <= (int) Math.floor(light.x + 10.0) >> 4; x++) {
            for (var y = (int) Math.floor(light.y - 10.0) >> 4;
                y <= (int) Math.floor(light.y + 10.0) >> 4; y++) {
                for (var z = (int) Math.floor(light.z - 10.0) >> 4;
                    z <= (int) Math.floor(light.z + 10.0) >> 4; z++) {
                    dirty.add(new Section(world, x, y, z));
                }
            }
        }
    }

    private Torch() {}
}
