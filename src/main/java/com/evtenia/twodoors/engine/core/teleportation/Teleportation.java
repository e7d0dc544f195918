/*
 * Runs the portal crossings on the server each tick. tick gathers the usable portals in every
 * level, collects the entities near each one, and calls cross. cross tests the entity's last move
 * against the portal and moves it to the far side, turning its velocity and facing to match.
 * teleport and teleportRegularEntityTo also move entities directly, for players and for others.
 * settle ends each move so it is not read as a walk on the next tick. One set shared by the whole
 * tick stops an entity from being moved twice in that tick.
 */
package com.evtenia.twodoors.engine.core.teleportation;

import com.evtenia.twodoors.engine.core.platform_specific.forge.networking.Confirm;
import com.evtenia.twodoors.engine.core.platform_specific.forge.networking.Network;
import com.evtenia.twodoors.engine.core.portal.Portal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side crossing. At the start of each server tick every entity whose move since its old
 * position (xo, yo, zo) took its middle through a teleportable portal from the front, and that the
 * portal lets through, is moved to the transformed point in the destination level.
 */
public final class Teleportation {
    /** A longer move is a spawn or a teleport, not a walk through a portal (16 blocks, squared). */
    private static final double MAX_STEP_SQR = 256.0;

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Work happens only at the start phase of the tick, and only while a server is running.
        if (event.phase != TickEvent.Phase.START || server == null) return;
        // Shared by every level and portal in this tick, so an entity that has just arrived, even
        // in a level processed later, is not sent through again until the next tick.
        Set<Entity> moved = new HashSet<>();
        for (ServerLevel level : server.m_129785_()) {
            List<Portal> portals = new ArrayList<>();
            for (Entity entity : level.m_8583_()) {
                // Only portals that are present, teleportable, and have axes and a destination are
                // gathered.
                if (entity instanceof Portal portal && !portal.m_213877_() && portal.isTeleportable()
                        && portal.axisW != null && portal.axisH != null && portal.getDestPos() != null) portals.add(portal);
            }
            for (Portal portal : portals) {
                // The box reaches half the larger side plus 16 blocks around the origin. For
                // example, a portal 2 wide and 3 tall gives 17.5.
                double reach = Math.max(portal.width, portal.height) / 2 + 16;
                AABB area = new AABB(portal.getOriginPos(), portal.getOriginPos()).m_82400_(reach);
                // Portals are left out of the query. The LinkedHashSet keeps the query order and
                // drops repeats.
                Set<Entity> near = new LinkedHashSet<>(level.m_6443_(Entity.class, area, e -> !(e instanceof Portal)));
                // Players inside the box are added by position as well; any already present are
                // not added twice.
                for (Entity player : level.m_6907_()) if (area.m_82390_(player.m_20182_())) near.add(player);
                for (Entity entity : near) {
                    // isTeleportable is checked again for each entity, so a portal turned off
                    // while handling one entity carries no more in this tick.
                    if (!moved.contains(entity) && !entity.m_213877_() && portal.isTeleportable()) cross(server, portal, entity, moved);
                }
            }
        }
    }

    private static void cross(MinecraftServer server, Portal portal, Entity entity, Set<Entity> moved) {
        Vec3 to = entity.m_20182_();
        Vec3 from = new Vec3(entity.f_19854_, entity.f_19855_, entity.f_19856_);
        // A move longer than 16 blocks is ignored. For example, a 20-block jump gives 400, which
        // is over 256.
        if (from.m_82557_(to) > MAX_STEP_SQR) return;
        // Both ends of the move are raised by the same half-height, so the crossing is judged at
        // the entity's middle rather than at its position.
        Vec3 middle = new Vec3(0, entity.m_20191_().m_82376_() / 2, 0);
        if (portal.rayTrace(from.m_82549_(middle), to.m_82549_(middle)) == null || !portal.canTeleportEntity(entity)) return;
        ServerLevel destination = server.m_129880_(portal.getDestDim());
        if (destination == null) return;
        // The end position is mapped, not the hit point, so how far the entity got past the plane
        // is kept on the far side.
        Vec3 pos = portal.transformPoint(to);
        Vec3 velocity = portal.transformLocalVec(entity.m_20184_());
        // The facing is turned like a vector and normalised, because scale changes its length.
        Vec3 look = portal.transformLocalVec(Vec3.m_82498_(entity.m_146909_(), entity.m_146908_())).m_82541_();
        // Yaw and pitch are read back from the turned look vector. For example, (0,0,1) gives yaw
        // 0 and pitch 0, and (-1,0,0) gives yaw 90 degrees. The asin input is clamped to [-1,1]
        // against rounding.
        float yaw = (float) Math.toDegrees(Math.atan2(-look.f_82479_, look.f_82481_));
        float pitch = (float) Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, -look.f_82480_))));
        Entity arrived;
        if (entity instanceof ServerPlayer player) {
            player.m_8999_(destination, pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, pitch);
            // The client is sent the destination key and position after the player is moved.
            Network.sendConfirm(player, new Confirm(destination.m_46472_(), pos));
            arrived = player;
        } else {
            arrived = teleportRegularEntityTo(entity, portal.getDestDim(), pos);
            // If no entity arrived, the velocity, settle and callback steps are skipped.
            if (arrived == null) return;
            arrived.m_146922_(yaw);
            arrived.m_146926_(pitch);
        }
        // The velocity is turned and scaled the same way as offsets: with scale 2, speed doubles.
        arrived.m_20256_(velocity);
        // Settling makes the next tick's move zero-length, so the entity cannot cross again at
        // once.
        settle(arrived, pos);
        // For a move across levels, arrived is the new copy, so that copy is what the set and the
        // callback see.
        moved.add(arrived);
        portal.onEntityTeleportedOnServer(arrived);
    }

    /** Moves a player or any other entity to pos in level, keeping its facing. */
    public static void teleport(Entity entity, ServerLevel level, Vec3 pos) {
        // Unlike cross, this keeps the current facing and leaves the velocity alone. For
        // non-players the result is not used.
        if (entity instanceof ServerPlayer player) {
            player.m_8999_(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_146908_(), player.m_146909_());
            settle(player, pos);
            Network.sendConfirm(player, new Confirm(level.m_46472_(), pos));
        } else {
            teleportRegularEntityTo(entity, level.m_46472_(), pos);
        }
    }

    /**
     * Moves a non-player entity. Within its own level it is the same entity; into another level it
     * is re-created there from its saved data (same UUID) and the old one is removed. Null when the
     * level is missing or the new entity could not be made or added.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <E extends Entity> E teleportRegularEntityTo(E entity, ResourceKey<Level> dimension, Vec3 pos) {
        MinecraftServer server = entity.m_20194_();
        ServerLevel level = server == null ? null : server.m_129880_(dimension);
        if (level == null) return null;
        // Within the same level the entity is moved in place and nothing is re-created.
        if (entity.m_9236_() == level) {
            entity.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            settle(entity, pos);
            return entity;
        }
        // The cast is unchecked because the type creates a plain Entity. A null result means no
        // copy could be made.
        E copy = (E) entity.m_6095_().m_20615_(level);
        if (copy == null) return null;
        copy.m_20258_(entity.m_20240_(new CompoundTag()));
        // The position is set after the saved tag is loaded, so pos is the position that counts.
        copy.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        settle(copy, pos);
        // The original is removed before the copy is added.
        entity.m_142687_(Entity.RemovalReason.CHANGED_DIMENSION);
        return level.m_7967_(copy) ? copy : null;
    }

    /** The move ends here, so the next tick does not see it as a walk. */
    private static void settle(Entity entity, Vec3 pos) {
        // The old position is made equal to the new one, so cross measures a zero-length move next
        // tick and rayTrace finds no crossing.
        entity.f_19854_ = pos.f_82479_;
        entity.f_19855_ = pos.f_82480_;
        entity.f_19856_ = pos.f_82481_;
    }

    private Teleportation() {}
}
