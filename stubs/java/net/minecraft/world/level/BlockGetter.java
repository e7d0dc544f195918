// Plain stand-in for Minecraft 1.20.1's BlockGetter: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Read access to blocks; build limits -64..319 like the overworld. */
public interface BlockGetter {
    /** getBlockEntity(pos) */
    BlockEntity m_7702_(BlockPos pos);
    /** getBlockState(pos) */
    BlockState m_8055_(BlockPos pos);
    /** getFluidState(pos) */
    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    /** getLightEmission(pos) */
    default int m_7146_(BlockPos pos) { return m_8055_(pos).m_60791_(); }
    /** getMinBuildHeight() */
    default int m_141937_() { return -64; }
    /** getHeight() */
    default int m_141928_() { return 384; }
    /** getMaxBuildHeight() */
    default int m_151558_() { return m_141937_() + m_141928_(); }
    /** isOutsideBuildHeight(pos) */
    default boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }

    /** clip(context): the first block (or fluid) face the segment hits, walking the blocks it crosses in order */
    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_(), to = context.m_45693_();
        if (from.equals(to)) return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.m_274446_(to));
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : 1 / Math.abs(dx), tdy = sy == 0 ? Double.MAX_VALUE : 1 / Math.abs(dy), tdz = sz == 0 ? Double.MAX_VALUE : 1 / Math.abs(dz);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z);
        // The step cap exists only in this stub, while Minecraft walks until the segment ends.
        for (int guard = 0; guard < 100000; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            BlockHitResult hit = context.m_45694_(state, this, pos).m_83220_(from, to, pos);
            if (context.fluid() != ClipContext.Fluid.NONE && !m_6425_(pos).m_76178_()) {
                // Any non-empty fluid counts as a full cube whatever the fluid mode, unlike
                // Minecraft, which clips the fluid's own height shape and filters it by
                // SOURCE_ONLY, ANY or WATER.
                BlockHitResult water = Shapes.m_83144_().m_83220_(from, to, pos);
                if (water != null && (hit == null || from.m_82557_(water.m_82450_()) < from.m_82557_(hit.m_82450_()))) hit = water;
            }
            if (hit != null) return hit;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx <= ty && tx <= tz) { x += sx; tx += tdx; }
            else if (ty <= tz) { y += sy; ty += tdy; }
            else { z += sz; tz += tdz; }
        }
        return BlockHitResult.m_82426_(to, Direction.m_122372_((float) dx, (float) dy, (float) dz), BlockPos.m_274446_(to));
    }
}
