/*
 * Loads a fixed table of scripted actor rows from a bundled JSON resource and keeps scene entities
 * matched to those rows in place for a party. An entity is tied to a stage by its slot together
 * with the dimension it is in. Its row is then found from that stage and an index kept in
 * persistent data. spawn reconciles a level's entities with the table: it removes extras and
 * entities without a row, then creates entities for rows that have none. tick runs per entity,
 * repeats that reconciliation every 40 ticks and re-applies hold, which writes the row index and a
 * capped age onto the entity for clip to read back.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class Darkness {
    /**
     * Persistent-data keys: INDEX records which row an entity stands for, and AGE counts the ticks
     * it has been held.
     */
    private static final String INDEX = "DarkCorridorActor", AGE = "DarkCorridorTicks";
    /**
     * Stage and index together identify a row, and localPosition is relative to the party's cell.
     */
    public record Actor(Stage stage, int index, String slot, String clip, Vec3 localPosition) {
        public Vec3 position(Party party) {
            // Combines the row's local position with the party's cell X and Z and a fixed 65, so
            // one row puts the actor at the matching spot in each party's cell.
            return localPosition.m_82520_(party.cellX(), 65, party.cellZ());
        }
    }
    /**
     * Loaded once at class initialisation, so a bad resource fails the first use of this class.
     */
    private static final List<Actor> ACTORS = load();

    private static List<Actor> load() {
        try (var in = Darkness.class.getResourceAsStream("/data/twodoors/scenes/dark_corridor_actors.json")) {
            // requireNonNull turns a missing resource into an exception that the catch below
            // wraps.
            var json = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject();
            List<Actor> result = new ArrayList<>();
            for (var entry : json.getAsJsonArray("actors")) {
                var row = entry.getAsJsonObject();
                var position = row.getAsJsonArray("position");
                result.add(new Actor(Stage.byId(row.get("stage").getAsString()), row.get("index").getAsInt(), row.get("slot").getAsString(), row.get("clip").getAsString(),
                        new Vec3(position.get(0).getAsDouble(), position.get(1).getAsDouble(), position.get(2).getAsDouble())));
            }
            // Requires exactly 10 WRONG_DOOR rows and 3 SHADOW_CORRIDOR rows; HUB and FLESH_TUNNEL
            // rows are not counted, and if they are absent prepare simply finds nothing.
            if (result.stream().filter(a -> a.stage == Stage.WRONG_DOOR).count() != 10 || result.stream().filter(a -> a.stage == Stage.SHADOW_CORRIDOR).count() != 3) {
                throw new IllegalStateException("Incomplete dark corridor actors");
            }
            return List.copyOf(result);
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot load dark corridor actors", failure);
        }
    }
    /**
     * Only these two stages are populated by spawn; HUB and FLESH_TUNNEL entities get their row
     * only through prepare.
     */
    public static boolean handles(Stage stage) { return stage == Stage.WRONG_DOOR || stage == Stage.SHADOW_CORRIDOR; }
    public static List<Actor> actors(Stage stage) { return ACTORS.stream().filter(a -> a.stage == stage).toList(); }
    public static boolean isActor(com.evtenia.twodoors.entity.Actor actor) { return stage(actor) != null; }
    /**
     * Returns null for any other slot, or for a known slot in the wrong dimension, which isActor
     * reads as not belonging here.
     */
    private static Stage stage(com.evtenia.twodoors.entity.Actor actor) {
        if (actor.getSlot().equals("cave_watcher") && actor.m_9236_().m_46472_().equals(Stage.WRONG_DOOR.dimension())) return Stage.WRONG_DOOR;
        if (actor.getSlot().equals("shadow_figure") && actor.m_9236_().m_46472_().equals(Stage.SHADOW_CORRIDOR.dimension())) return Stage.SHADOW_CORRIDOR;
        if (actor.getSlot().equals("flesh_crawler") && actor.m_9236_().m_46472_().equals(Stage.FLESH_TUNNEL.dimension())) return Stage.FLESH_TUNNEL;
        if (actor.getSlot().equals("cuerpo_negro") && actor.m_9236_().m_46472_().equals(Stage.HUB.dimension())) return Stage.HUB;
        return null;
    }
    /**
     * The first matching row wins; a null stage or an index of -1 matches nothing and yields null.
     */
    private static Actor definition(Stage stage, int index) { return ACTORS.stream().filter(a -> a.stage == stage && a.index == index).findFirst().orElse(null); }
    public static String clip(com.evtenia.twodoors.entity.Actor actor) {
        // skyTicks carries the row index because hold writes it there, and negative values are
        // clamped to 0; an actor with no matching row gets the fallback clip.
        Actor a = definition(stage(actor), Math.max(0, actor.getSkyTicks()));
        return a == null ? "story_dark_wrong_door_0" : a.clip;
    }
    public static void prepare(com.evtenia.twodoors.entity.Actor actor, Party party) {
        Stage stage = stage(actor);
        // Only HUB and FLESH_TUNNEL actors are prepared here, because the corridor stages get
        // their index from spawn.
        if (stage != Stage.HUB && stage != Stage.FLESH_TUNNEL) return;
        String appearance = actor.getPersistentData().m_128461_("twodoors_appearance");
        // FLESH_TUNNEL always uses row 4, while HUB reads the number after the prefix, e.g.
        // "hub.cuerpo_negro.3" gives row 3.
        int index = stage == Stage.FLESH_TUNNEL ? 4 : appearanceIndex(appearance);
        Actor a = definition(stage, index);
        if (a == null) return;
        actor.getPersistentData().m_128405_(INDEX, index); hold(actor, party, a);
    }
    private static int appearanceIndex(String appearance) {
        // Text without the prefix maps to row 0, and a prefix followed by non-numeric text gives
        // -1, which matches no row, so prepare leaves the actor alone.
        if (!appearance.startsWith("hub.cuerpo_negro.")) return 0;
        try { return Integer.parseInt(appearance.substring("hub.cuerpo_negro.".length())); }
        catch (NumberFormatException ignored) { return -1; }
    }
    public static void spawn(ServerLevel level, Party party, Stage stage) {
        if (!handles(stage) || !level.m_46472_().equals(stage.dimension())) return;
        Map<Integer, com.evtenia.twodoors.entity.Actor> present = new HashMap<>(); List<com.evtenia.twodoors.entity.Actor> old = new ArrayList<>();
        // Gathers this party's entities for this stage, identified by slot and dimension.
        for (Entity entity : level.m_8583_()) if (entity instanceof com.evtenia.twodoors.entity.Actor actor && party.id.equals(actor.getParty()) && stage(actor) == stage) old.add(actor);
        for (com.evtenia.twodoors.entity.Actor actor : old) {
            int index = actor.getPersistentData().m_128441_(INDEX) ? actor.getPersistentData().m_128451_(INDEX) : -1;
            Actor a = definition(stage, index);
            // Removes any entity with no stored index or an unknown one, and any second entity
            // claiming a taken index, so at most one entity survives per row.
            if (a == null || present.putIfAbsent(index, actor) != null) { actor.m_146870_(); continue; }
            hold(actor, party, a);
        }
        // Fills each row that no survivor holds; if the entity type returns null, that row stays
        // empty until the next call.
        for (Actor a : actors(stage)) {
            if (present.containsKey(a.index)) continue;
            var actor = com.evtenia.twodoors.Doors.SCENE_ENTITY.get().m_20615_(level); if (actor == null) continue;
            actor.configure(a.slot, party.id, 1, 0, 0);
            actor.getPersistentData().m_128359_("twodoors_party", party.id.toString());
            actor.getPersistentData().m_128405_(INDEX, a.index); hold(actor, party, a); level.m_7967_(actor);
        }
    }
    public static boolean tick(com.evtenia.twodoors.entity.Actor actor) {
        // Returns false only when the actor matches no stage; every other path returns true.
        Stage stage = stage(actor); if (stage == null) return false;
        // An actor whose party no longer exists is left untouched.
        Party party = Journey.get(actor.m_20194_()).parties.get(actor.getParty()); if (party == null) return true;
        int index = actor.getPersistentData().m_128441_(INDEX) ? actor.getPersistentData().m_128451_(INDEX) : -1;
        Actor a = definition(stage, index);
        // HUB and FLESH_TUNNEL actors without a valid index get one through prepare instead of
        // being removed.
        if (a == null && (stage == Stage.HUB || stage == Stage.FLESH_TUNNEL)) { prepare(actor, party); return true; }
        // A corridor entity without a valid row first triggers a fill of the missing rows, then
        // removes itself.
        if (a == null) { spawn((ServerLevel) actor.m_9236_(), party, stage); actor.m_146870_(); return true; }
        // The periodic reconciliation can remove this very entity as a duplicate, which the
        // removal check then catches.
        if (actor.f_19797_ % 40 == 0) spawn((ServerLevel) actor.m_9236_(), party, stage);
        if (actor.m_213877_()) return true;
        // The age counter stops growing at 210 ticks.
        actor.getPersistentData().m_128405_(AGE, Math.min(210, actor.getPersistentData().m_128451_(AGE) + 1));
        hold(actor, party, a); return true;
    }
    /**
     * Applied on every handled tick, so the entity is put back at its row's spot with zeroed
     * rotation values, and the sky and freakity tick values are refreshed from the index and age.
     */
    private static void hold(com.evtenia.twodoors.entity.Actor actor, Party party, Actor a) {
        actor.m_21573_().m_26573_(); actor.m_21557_(true); actor.m_20242_(true); actor.m_20331_(true); actor.f_19794_ = true; actor.m_20256_(Vec3.f_82478_);
        actor.m_146884_(a.position(party)); actor.m_146922_(0); actor.f_20886_ = 0; actor.f_20885_ = 0; actor.f_20884_ = 0; actor.f_20883_ = 0; actor.f_19859_ = 0; actor.m_146926_(0); actor.f_19860_ = 0; actor.f_19789_ = 0; actor.setSkyTicks(a.index); actor.setFreakityTicks(actor.getPersistentData().m_128451_(AGE));
    }
    private Darkness() {}
}
