/*
 * Places a scene marker at a fixed point in the party's corridor cell and replaces it with a black
 * cat once the scene is revealed. spawn creates the marker, or the cat directly if the party has
 * already heard REVEALED. tick and update pin the marker in place each tick. When any eligible
 * member comes close while holding one of four items, update records REVEALED, spawns the cat,
 * discards the marker and marks the journey data dirty so the flag is saved. Each cat is tagged
 * with the party id, which limits each party to one living cat in the level.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public final class Corridor {
    public static final String REVEALED = "first_corridor_cat_revealed";

    /**
     * The x and z offsets are relative to the party cell, while y is the absolute height 65.
     */
    public static Vec3 position(Party p) {
        return new Vec3(p.cellX() + 0.635224, 65, p.cellZ() + 11.943071);
    }

    /**
     * The marker is recognised by its slot name together with the corridor dimension.
     */
    public static boolean isHead(Actor actor) {
        return actor.getSlot().equals("cabeza_payaso")
                && actor.m_9236_().m_46472_().equals(Stage.CORRIDOR.dimension());
    }

    public static void spawn(ServerLevel level, Party p) {
        // If the party has already heard REVEALED, no marker is created and the cat is placed
        // instead.
        if (p.heard.contains(REVEALED)) {
            cat(level, p);
            return;
        }
        Actor marker = com.evtenia.twodoors.Doors.SCENE_ENTITY.get().m_20615_(level);
        if (marker == null) return;
        marker.configure("cabeza_payaso", p.id, 1, 0, 0);
        var position = position(p);
        marker.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, 180, 0);
        // The previous and current head and body rotations are all set to 180, so the marker does
        // not visibly turn when it first appears.
        marker.f_20886_ = marker.f_20885_ = marker.f_20884_ = marker.f_20883_ = 180;
        marker.m_20242_(true);
        // The party tag ties the marker to its party.
        marker.getPersistentData().m_128359_("twodoors_party", p.id.toString());
        level.m_7967_(marker);
    }

    private static boolean holdingLight(ServerPlayer player) {
        return player.m_21055_(Items.f_42000_)
                || player.m_21055_(Items.f_42053_)
                || player.m_21055_(Items.f_42778_)
                || player.m_21055_(Items.f_42779_);
    }

    /**
     * Reveals only during the corridor stage, and only when some listed player is a living,
     * non-spectating, non-previewing party member in the corridor dimension, holds one of the
     * items and is within 6 blocks (squared distance 36).
     */
    public static boolean shouldReveal(Party p, List<ServerPlayer> members) {
        if (!p.stage.equals(Stage.CORRIDOR.id)) return false;
        var position = position(p);
        return members.stream().anyMatch(player -> p.members.contains(player.m_20148_())
                && player.m_6084_() && !player.m_5833_()
                && !Sessions.isPreviewing(player.m_20148_())
                && player.m_9236_().m_46472_().equals(Stage.CORRIDOR.dimension())
                && holdingLight(player)
                && player.m_20182_().m_82557_(position) <= 36);
    }

    /**
     * Returns true for any head actor, even when its party no longer exists; in that case nothing
     * is updated.
     */
    public static boolean tick(Actor actor) {
        if (!isHead(actor)) return false;
        var p = Journey.get(actor.m_20194_()).parties.get(actor.getParty());
        if (p == null) return true;
        update(actor, p, Sessions.members(p));
        return true;
    }

    /**
     * Re-pins the marker's position, rotation and velocity on every call. Checking REVEALED first
     * means a marker left over after the reveal is swapped for the cat right away.
     */
    public static void update(Actor actor, Party p, List<ServerPlayer> members) {
        actor.m_21573_().m_26573_();
        actor.m_20242_(true);
        actor.m_20256_(Vec3.f_82478_);
        actor.m_146884_(position(p));
        actor.m_146922_(180);
        actor.f_20886_ = actor.f_20885_ = actor.f_20884_ = actor.f_20883_ = 180;
        if (p.heard.contains(REVEALED) || shouldReveal(p, members)) {
            p.heard.add(REVEALED);
            cat((ServerLevel) actor.m_9236_(), p);
            actor.m_146870_();
            Journey.get(actor.m_20194_()).m_77762_();
        }
    }

    private static void cat(ServerLevel level, Party p) {
        // Only one cat per party
        for (Entity existing : level.m_8583_()) if (existing instanceof Cat cat && cat.m_6084_()
                && cat.getPersistentData().m_128461_("twodoors_party").equals(p.id.toString())) return;
        var cat = EntityType.f_20553_.m_20615_(level);
        if (cat == null) return;
        var position = position(p);
        cat.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, 158.83917f, 0);
        cat.m_28464_(BuiltInRegistries.f_256754_.m_7745_(new ResourceLocation("minecraft:all_black")));
        // Persistence is required so the cat is not despawned.
        cat.m_21530_();
        cat.getPersistentData().m_128359_("twodoors_party", p.id.toString());
        level.m_7967_(cat);
    }

    private Corridor() {}
}
