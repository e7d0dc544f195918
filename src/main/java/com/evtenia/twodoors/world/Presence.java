/*
 * Keeps at most one doorman per party in the loaded levels. Ownership is a `twodoors_party` string
 * in each actor's persistent data equal to the party id. When an owned doorman loads from disk,
 * `loaded` rejects it if the party shouldn't show one. Otherwise `priority` ranks every owned
 * copy, the top one survives, and the rest are discarded or blocked. Every 20 server ticks, `tick`
 * runs `reconcile` for each idle party with an online member.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Doorman;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Keeps at most one doorman per party in the loaded levels. */
@Mod.EventBusSubscriber(modid = "twodoors")
public final class Presence {

    public static boolean shouldAppear(Doorman actor, Party p) {
        // A finished party never shows one, and in the outro an actor in the server's `m_129783_`
        // level is dropped once 1666 ticks have passed since the outro started.
        if (p.finished || p.outroStarted > 0 && actor.m_9236_() == actor.m_20194_().m_129783_() &&
            actor.m_20194_().m_129783_().m_46467_() - p.outroStarted >= 1666L) return false;
        if (Staging.inHat(p)) return false;
        if (Prison.retains(p, actor)) return true;
        if (actor.m_20148_().equals(Guide.guidedActor(p.id))) return true;
        // Outside the stage's dimension, the actor is allowed only in that outro level while the
        // outro runs, or in the chair maze dimension while the doorman is captured.
        if (!actor.m_9236_().m_46472_().equals(Stage.byId(p.stage).dimension())) {
            return p.outroStarted > 0 && actor.m_9236_() == actor.m_20194_().m_129783_() ||
                p.doormanCaptured && actor.m_9236_().m_46472_().equals(Stage.CHAIR_MAZE.dimension());
        }
        if (p.stage.equals(Stage.HUB.id) && Staging.gesture(p) < 0) return false;
        return true;
    }

    /**
     * Picks the lowest entity id among owned actors that `m_213877_` doesn't flag, so repeated
     * calls agree on one actor.
     */
    public static Doorman find(ServerLevel level, Party p) {
        Doorman selected = null;
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Doorman actor && owns(actor, p) && !actor.m_213877_() &&
                (selected == null || actor.m_19879_() < selected.m_19879_())) selected = actor;
        }
        return selected;
    }

    private static boolean owns(Doorman actor, Party p) {
        return actor.getPersistentData().m_128461_("twodoors_party").equals(p.id.toString());
    }

    /**
     * Returns how many actors were discarded; e.g. three owned copies outside the hat leave one
     * and return 2.
     */
    public static int reconcile(MinecraftServer server, Party p) {
        List<Doorman> matches = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof Doorman actor && owns(actor, p) && !actor.m_213877_()) {
                    matches.add(actor);
                }
            }
        }
        // While in the hat no doorman should exist, so every copy is discarded and the guided
        // actor is forgotten.
        if (Staging.inHat(p)) {
            Guide.forget(p.id);
            matches.forEach(Entity::m_146870_); return matches.size();
        }
        if (matches.size() < 2) return 0;
        matches.sort(priority(server, p));
        int removed = 0;
        for (int i = 1; i < matches.size(); i++) { matches.get(i).m_146870_(); removed++; }
        return removed;
    }

    /**
     * Rank 0 is the outro-level actor during the final void ending, 1 the preferred UUID, 2 any
     * actor in the stage's dimension, 3 the rest; ties go to the lower entity id.
     */
    private static Comparator<Doorman> priority(MinecraftServer server, Party p) {
        // The ice capture actor wins only when the next story is the chair maze and one is
        // recorded; otherwise the guided actor is preferred.
        UUID preferred = Sessions.nextStory(p) == Stage.CHAIR_MAZE && p.iceCaptureActor != null
            ? p.iceCaptureActor : Guide.guidedActor(p.id);
        boolean exteriorEnding = p.outroStarted > 0 && p.stage.equals(Stage.FINAL_VOID.id);
        return Comparator.<Doorman>comparingInt(actor -> exteriorEnding &&
            actor.m_9236_() == server.m_129783_() ? 0 :
            actor.m_20148_().equals(preferred) ? 1 :
            actor.m_9236_().m_46472_().equals(Stage.byId(p.stage).dimension()) ? 2 : 3)
            .thenComparingInt(Entity::m_19879_);
    }

    @SubscribeEvent
    public static void loaded(EntityJoinLevelEvent event) {
        // Only disk loads are handled; an empty or malformed tag, or an unknown party, leaves the
        // entity alone.
        if (!event.loadedFromDisk() || !(event.getLevel() instanceof ServerLevel level) ||
            !(event.getEntity() instanceof Doorman incoming)) return;
        String id = incoming.getPersistentData().m_128461_("twodoors_party");
        if (id.isEmpty()) return;
        UUID identity;
        try { identity = UUID.fromString(id); }
        catch (IllegalArgumentException ignored) { return; }
        MinecraftServer server = level.m_7654_();
        Party p = Journey.get(server).parties.get(identity);
        if (p == null) return;
        // Cancelling the join keeps an unwanted hub doorman from entering the level at all.
        if (Staging.inHat(p) || p.stage.equals(Stage.HUB.id) &&
            level.m_46472_().equals(Stage.HUB.dimension()) && !shouldAppear(incoming, p)) {
            event.setCanceled(true);
            return;
        }
        List<Doorman> matches = new ArrayList<>();
        matches.add(incoming);
        for (ServerLevel loaded : server.m_129785_()) {
            for (Entity entity : loaded.m_8583_()) {
                if (entity instanceof Doorman actor && actor != incoming &&
                    owns(actor, p) && !actor.m_213877_()) matches.add(actor);
            }
        }
        if (matches.size() == 1) return;
        matches.sort(priority(server, p));
        // The incoming actor is kept only if it ranks first; other losers are discarded, while a
        // losing incoming is just cancelled.
        if (matches.get(0) != incoming) {
            event.setCanceled(true);
        }
        for (int i = 1; i < matches.size(); i++) {
            if (matches.get(i) != incoming) matches.get(i).m_146870_();
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Runs once a second at tick end and skips everything when nobody is online.
        if (event.phase != TickEvent.Phase.END || server == null ||
            server.m_129921_() % 20 != 0) return;
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            online.add(player.m_20148_());
        }
        if (online.isEmpty()) return;
        for (Party p : Journey.get(server).parties.values()) {
            // Parties with no online member are left untouched, and busy ones wait for a later
            // pass.
            if (Collections.disjoint(p.members, online)) continue;
            if (!Sessions.busy(p)) { reconcile(server, p); Sessions.reconcileLobbyDoorman(p); }
        }
    }

    private Presence() {}
}
