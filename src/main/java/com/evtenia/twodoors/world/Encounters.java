/*
 * Reads the appearance catalog from server resources when the server starts and clears it when the
 * server stops. On each tick end, every active party gets its due scene actors from spawnDue, and
 * every 20 game ticks stage-specific ensure helpers run. spawnDue filters entries by stage,
 * elapsed time, the previous scene and map conditions. It then adopts a matching live actor or
 * creates a new one, and records each entry in party.appearances so it appears only once.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonParser;
import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Actor;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twodoors")
public final class Encounters {
    /**
     * Coordinates are offsets from the party cell and height 64; an empty after means no scene
     * requirement, and yaw defaults to 180.
     */
    private record Entry(String id, String stage, String after, String slot, int tick, float x, float y, float z,
                         float yaw, float scale, int behavior, int delay) {}

    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static MinecraftServer server;

    @SubscribeEvent
    public static void start(ServerStartedEvent event) {
        server = event.getServer();
        // Cleared before loading so a restarted server does not stack entries.
        ENTRIES.clear();
        try (BufferedReader reader = event.getServer().m_177941_()
                .m_213713_(Doors.id("encounters.json")).orElseThrow().m_215508_()) {
            var ids = new HashSet<String>();
            for (var element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("appearances")) {
                var entry = element.getAsJsonObject();
                String id = entry.get("id").getAsString();
                // A duplicate id ends loading; entries read before it stay in the list, and only
                // the exception class name is logged.
                if (!ids.add(id)) throw new IllegalArgumentException("Duplicate appearance: " + id);
                ENTRIES.add(new Entry(id, entry.get("stage").getAsString(),
                        entry.has("after_scene") ? entry.get("after_scene").getAsString() : "", entry.get("slot").getAsString(),
                        entry.get("tick").getAsInt(), entry.get("x").getAsFloat(), entry.get("y").getAsFloat(),
                        entry.get("z").getAsFloat(), entry.has("yaw") ? entry.get("yaw").getAsFloat() : 180.0F,
                        entry.get("scale").getAsFloat(), entry.get("behavior").getAsInt(), entry.get("delay").getAsInt()));
            }
        } catch (Exception exception) {
            System.err.println("[2doors] Optional encounter catalog unavailable: "
                    + exception.getClass().getSimpleName());
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // With server null the tick handler does nothing until the next start.
        server = null;
        ENTRIES.clear();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (server == null || event.phase != TickEvent.Phase.END) return;
        for (var party : Journey.get(server).parties.values()) {
            // Parties with no online members, that are busy, or whose stage is still being built
            // get no spawns or ensures this tick.
            if (Sessions.members(party).isEmpty() || Sessions.busy(party)
                    || Geometry.building(party, Stage.byId(party.stage))) continue;
            var level = server.m_129880_(Stage.byId(party.stage).dimension());
            if (level == null) continue;
            spawnDue(level, party);
            if (party.stage.equals(Stage.GIANTS.id) && level.m_46467_() % 20L == 0L) Arena.ensure(level, party);
            if (party.stage.equals(Stage.HUB.id) && level.m_46467_() % 20L == 0L) Wrong.ensure(level, party);
            if (party.stage.equals(Stage.CARNIVAL.id) && level.m_46467_() % 20L == 0L) Mirrors.ensure(level, party);
            if (party.stage.equals(Stage.STOP_HOUSE.id) && level.m_46467_() % 20L == 0L) {
                Cast.ensure(level, party, Sessions.members(party));
            }
        }
    }

    public static int spawnDue(ServerLevel level, Party party) {
        // A level that is not the stage's dimension spawns nothing.
        if (!level.m_46472_().equals(Stage.byId(party.stage).dimension())) return 0;
        Stairway.restoreDeparted(level, party);
        int spawned = 0;
        boolean claimed = false;
        for (var entry : ENTRIES) {
            // Skips entries for another stage, not yet due, already claimed, waiting on a
            // different last scene, or gated by first-visit or original-map checks.
            if (entry.id.equals("chair_maze.first_cone") && !Rescue.firstVisit(party)
                    || (entry.stage.equals(Stage.CHAIR_MAZE.id) && !Rescue.originalMap(party))
                    || entry.stage.equals(Stage.BACKROOM_VILLAGE.id) && !Blocks.originalMap(party)
                    || !entry.stage.equals(party.stage)
                    || party.elapsed < entry.tick || party.appearances.contains(entry.id)
                    || !entry.after.isEmpty() && !entry.after.equals(party.lastScene)) continue;
            // E.g. entry (3, 1.5, -2) with cell (100, 200) gives (103, 65.5, 198).
            double x = party.cellX() + entry.x, y = 64.0F + entry.y, z = party.cellZ() + entry.z;
            // Unloaded positions are not claimed, so they are retried on later ticks.
            if (!level.m_46805_(BlockPos.m_274561_(x, y, z))) continue;
            boolean loaded = false;
            // An existing live actor of this party is adopted if it already carries this id, or if
            // it has no id, the entry's slot, and stands within 1 block.
            for (var existing : level.m_8583_()) {
                if (existing instanceof Actor actor && actor.m_6084_()
                        && actor.getPersistentData().m_128461_("twodoors_party").equals(party.id.toString())) {
                    var data = actor.getPersistentData();
                    if (entry.id.equals(data.m_128461_("twodoors_appearance"))
                            || !data.m_128441_("twodoors_appearance") && actor.getSlot().equals(entry.slot)
                            && actor.m_20275_(x, y, z) < 1.0D) {
                        // Tagging the adopted actor means later matches go by id instead of slot
                        // and distance.
                        data.m_128359_("twodoors_appearance", entry.id);
                        loaded = true;
                        break;
                    }
                }
            }
            if (!loaded) {
                Actor actor = Doors.SCENE_ENTITY.get().m_20615_(level);
                // A failed creation or a failed addFreshEntity below skips the claim, so the entry
                // is retried on a later tick.
                if (actor == null) continue;
                actor.configure(entry.slot, party.id, entry.scale, entry.behavior, entry.delay);
                actor.m_7678_(x, y, z, entry.yaw, 0.0F);
                actor.f_20886_ = actor.f_20885_ = actor.f_20884_ = actor.f_20883_ = entry.yaw;
                actor.getPersistentData().m_128359_("twodoors_party", party.id.toString());
                actor.getPersistentData().m_128359_("twodoors_appearance", entry.id);
                actor.getPersistentData().m_128359_("twodoors_map_revision",
                        Builder.revision(Stage.byId(entry.stage), party));
                Darkness.prepare(actor, party);
                Monster.prepare(actor, party, true);
                Rescue.tickCutout(actor, party);
                if (Cave.isActor(actor)) Cave.update(actor, party, List.of());
                if (Heads.isHead(actor)) Heads.tick(actor);
                if (!level.m_7967_(actor)) continue;
                spawned++;
            }
            // Claiming only after an actor exists or was adopted keeps each appearance to one
            // spawn.
            party.appearances.add(entry.id);
            claimed = true;
        }
        // Saved data is marked dirty once per call, only if something was claimed.
        if (claimed) Journey.get(level.m_7654_()).m_77762_();
        return spawned;
    }

    /** Spawns the destination's due appearances as if the party had just arrived there from its current stage. */
    public static int prepare(ServerLevel level, Party party, Stage destination) {
        // The preview keeps the party id and cell, so spawned actors are tagged for the real
        // party; lastScene is the current stage, so after_scene entries pointing at it qualify,
        // and elapsed 20 admits only entries due by tick 20.
        var preview = new Party(party.id, party.cell);
        preview.stage = destination.id;
        preview.lastScene = party.stage;
        preview.elapsed = 20L;
        return spawnDue(level, preview);
    }

}
