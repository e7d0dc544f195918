/*
 * Drives a scenery entity whose look is chosen by a synced kind string, phase and scene tick; the
 * kind is limited to a fixed set and falls back to lamp. cycle and sceneTick turn the level's
 * m_46467_ value, the phase and a partial tick into animation values. While f_46443_ is false, an
 * entity with a twodoors_party UUID in its persistent data looks up that party each tick. It
 * removes itself once Terrain.retired says so, feeds a living_giant its scene tick, and makes a
 * stone_giant creep toward the nearest member and turn to face them. m_6921_ picks a box per kind
 * and widens it for the current yaw.
 */
package com.evtenia.twodoors.entity;

import com.evtenia.twodoors.world.Journey;
import com.evtenia.twodoors.world.Party;
import com.evtenia.twodoors.world.Sessions;
import com.evtenia.twodoors.world.Stage;
import com.evtenia.twodoors.world.Terrain;

import java.util.Comparator;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class Structure extends Entity {

    private static final EntityDataAccessor<String> KIND = SynchedEntityData.m_135353_(Structure.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(Structure.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SCENE_TICK = SynchedEntityData.m_135353_(Structure.class, EntityDataSerializers.f_135028_);
    /**
     * Allowed kinds; setKind turns any other string, including an empty one from a tag without
     * Kind, into lamp.
     */
    private static final Set<String> KINDS = Set.of("living_giant", "lamp", "well", "house", "terrain", "eye", "stone_giant", "stone_mimic", "birch_giant", "birch_mimic", "carousel");

    public Structure(EntityType<?> type, Level level) {
        super(type, level);
        f_19794_ = true;
        m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(KIND, "lamp");
        f_19804_.m_135372_(PHASE, 0);
        f_19804_.m_135372_(SCENE_TICK, 0);
    }

    /**
     * Adds the clamped partial tick to the synced integer tick, so tick 10 with partial 0.4 gives
     * 10.4, and a partial of 1.7 is treated as 1.
     */
    public float sceneTick(float partial) { return f_19804_.m_135370_(SCENE_TICK) + Mth.m_14036_(partial, 0F, 1F); }

    public String getKind() { return f_19804_.m_135370_(KIND); }
    public int getPhase() { return f_19804_.m_135370_(PHASE); }

    public void setKind(String kind, int phase) {
        f_19804_.m_135381_(KIND, KINDS.contains(kind) ? kind : "lamp");
        f_19804_.m_135381_(PHASE, phase);
        m_6210_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) { return EntityDimensions.m_20398_(0.1F, 0.1F); }
    @Override
    public boolean m_6063_() { return false; }
    @Override
    public boolean m_5825_() { return true; }

    /**
     * Returns a fraction from 0 to 1 through one period. With period 20, m_46467_ 45, phase 3,
     * partOffset 2 and partial 0.5: wrapped 5, offset 5, sum 10, then 10.5 / 20 = 0.525. Math.max
     * keeps a zero or negative period from reaching floorMod and the division.
     */
    public double cycle(float partial, int periodTicks, int partOffset) {
        int period = Math.max(1, periodTicks);
        long wrapped = Math.floorMod(m_9236_().m_46467_(), (long) period);
        long offset = Math.floorMod((long) getPhase() + partOffset, (long) period);
        return (double) (Math.floorMod(wrapped + offset, (long) period) + Mth.m_14036_(partial, 0F, 1F)) / period;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && getPersistentData().m_128441_("twodoors_party")) {
            UUID id;
            // A malformed party string ends the whole tick here, so the stone_giant block below is
            // skipped as well.
            try { id = UUID.fromString(getPersistentData().m_128461_("twodoors_party")); } catch (IllegalArgumentException ignored) { return; }
            Party p = Journey.get(m_20194_()).parties.get(id);
            if (p != null) {
                // Once retired, the entity is removed and nothing else runs this tick.
                if (Terrain.retired(this, p)) { m_146870_(); return; }
                // The living_giant scene tick follows the party's elapsed time, capped at 1325,
                // and drops to 0 in any other stage.
                if (getKind().equals("living_giant")) f_19804_.m_135381_(SCENE_TICK, p.stage.equals("living_terrain") ? (int) Math.min(1325L, p.elapsed) : 0);
            }
        }
        if (!m_9236_().f_46443_ && getKind().equals("stone_giant") && getPersistentData().m_128441_("twodoors_party")) {
            UUID partyId;
            try { partyId = UUID.fromString(getPersistentData().m_128461_("twodoors_party")); } catch (IllegalArgumentException ignored) { return; }
            Party party = Journey.get(m_20194_()).parties.get(partyId);
            // The giant stays still until the party has spent at least 600 elapsed ticks in the
            // living terrain stage.
            if (party == null || !party.stage.equals(Stage.LIVING_TERRAIN.id) || party.elapsed < 600) return;
            // Picks the closest member in the same level who is not m_5833_; with none, the giant
            // neither moves nor turns.
            ServerPlayer target = Sessions.members(party).stream().filter(player -> player.m_9236_() == m_9236_() && !player.m_5833_()).min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
            if (target == null) return;
            // Multiplying y by 0 flattens the offset, so both the distance and the step are
            // horizontal only.
            Vec3 delta = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            double distance = delta.m_82553_();
            // Moves only between 15 and 70 blocks away. Scaling by 0.035 / distance makes each
            // step 0.035 long: an offset of (30, 0, 40) gives distance 50 and a step of (0.021, 0,
            // 0.028).
            if (distance > 15 && distance < 70) {
                Vec3 step = delta.m_82490_(0.035 / distance);
                m_6034_(m_20185_() + step.f_82479_, m_20186_(), m_20189_() + step.f_82481_);
            }
            float desired = (float) Math.toDegrees(Math.atan2(delta.f_82479_, -delta.f_82481_));
            // Turns toward the atan2-based heading by at most 1 degree per tick; the difference
            // goes through m_14177_ before the clamp.
            m_146922_(m_146908_() + Mth.m_14036_(Mth.m_14177_(desired - m_146908_()), -1F, 1F));
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) { setKind(tag.m_128461_("Kind"), tag.m_128451_("Phase")); }
    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128359_("Kind", getKind()); tag.m_128405_("Phase", getPhase()); }
    @Override
    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    @Override
    public boolean m_6783_(double distance) { return distance < 65536D; }
    @Override
    public AABB m_6921_() {
        // Offsets are local to the entity and are moved to its position at the end; unknown kinds
        // get a small default box.
        var box = switch (getKind()) {
            case "lamp" -> new AABB(-3, -0.5, -3, 3, 5.5, 3);
            case "well" -> new AABB(-5, -0.5, -5, 5, 6, 5);
            case "house" -> new AABB(-9, -1, -9, 9, 12, 9);
            case "terrain" -> new AABB(-18, -5, -18, 18, 18, 18);
            case "eye" -> new AABB(-13, -7, 0, 13, 20, 10);
            case "living_giant" -> new AABB(-65, -70, -110, 25, 90, 110);
            case "stone_giant" -> new AABB(-14, -3, -14, 14, 28, 14);
            case "stone_mimic", "birch_giant", "birch_mimic" -> new AABB(-4, -1, -4, 4, 8, 4);
            case "carousel" -> new AABB(-10, -1, -10, 10, 12, 10);
            default -> new AABB(-1, 0, -1, 1, 4, 1);
        };
        // Widen the horizontal extent so the box still covers the model after rotating by the yaw
        double angle = Math.toRadians(m_146908_());
        double cosine = Math.abs(Math.cos(angle)), sine = Math.abs(Math.sin(angle));
        double halfX = Math.max(Math.abs(box.f_82288_), Math.abs(box.f_82291_)), halfZ = Math.max(Math.abs(box.f_82290_), Math.abs(box.f_82293_));
        // For a lamp (half extents 3 and 3) at yaw 45, cosine and sine are about 0.707, so each
        // rotated half extent is about 3 × 0.707 + 3 × 0.707 ≈ 4.24.
        double rotatedX = halfX * cosine + halfZ * sine, rotatedZ = halfX * sine + halfZ * cosine;
        return new AABB(-rotatedX, box.f_82289_, -rotatedZ, rotatedX, box.f_82292_, rotatedZ).m_82386_(m_20185_(), m_20186_(), m_20189_());
    }
    @Override
    public boolean m_6087_() { return false; }
}
