/*
 * Caches one Doorman and rechecks it on every occupant() call, and searches nearby entities for a
 * replacement only when the cache fails seatedHere. Client copies stay in step through the
 * block-entity data packet, whose handler loads the tag and triggers a block update.
 */
package com.evtenia.twodoors;

import com.evtenia.twodoors.entity.Doorman;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Seat block entity that finds the Doorman currently seated on it. */
public final class Cushion extends BlockEntity {
    /**
     * Cached result of the last search, cleared as soon as it fails seatedHere.
     */
    private Doorman occupant;
    private long nextSearch;

    public Cushion(BlockPos pos, BlockState state) {
        super(Doors.DOORMAN_SEAT_ENTITY.get(), pos, state);
    }

    /**
     * An actor counts as seated here only if it is not removed, is in this block entity's level,
     * has an anchored seat, shows gesture 6 and has a seat origin inside this block.
     */
    private boolean seatedHere(Doorman actor) {
        return actor != null && !actor.m_213877_()
                && actor.m_9236_() == f_58857_
                && actor.isSeatAnchored()
                && actor.getGesture() == 6
                && BlockPos.m_274446_(actor.getSeatOrigin()).equals(f_58858_);
    }

    public Doorman occupant() {
        if (seatedHere(occupant)) {
            return occupant;
        }
        occupant = null;
        // Nearby entities are searched at most once per game tick.
        if (f_58857_ == null || f_58857_.m_46467_() < nextSearch) {
            return null;
        }
        // At game time 100 a search runs and sets this to 101, so further calls during time 100
        // return null without searching.
        nextSearch = f_58857_.m_46467_() + 1;
        // The search box is this block grown by one on every side, a 3x3x3 region, and seatedHere
        // filters it; when several actors match, the first is cached.
        var actors = f_58857_.m_6443_(Doorman.class, new AABB(f_58858_).m_82400_(1.0), this::seatedHere);
        if (!actors.isEmpty()) {
            occupant = actors.get(0);
        }
        return occupant;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) {
            m_142466_(tag);
        }
        // On the client, a block update with the unchanged state makes the renderer refresh this
        // position.
        if (f_58857_ != null && f_58857_.f_46443_) {
            BlockState state = m_58900_();
            f_58857_.m_7260_(f_58858_, state, state, 2);
        }
    }

    @Override
    public AABB getRenderBoundingBox() {
        // The block plus half a block above it.
        return new AABB(f_58858_).m_82363_(0.0, 0.5, 0.0);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }
}
