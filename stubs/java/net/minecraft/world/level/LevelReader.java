// Plain stand-in for Minecraft 1.20.1's LevelReader: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface LevelReader extends BlockAndTintGetter {
    /** isClientSide() */
    boolean m_5776_();
    /** getWorldBorder() */
    WorldBorder m_6857_();
    /** hasChunkAt(pos): every position inside the build limits is loaded */
    default boolean m_46805_(BlockPos pos) { return !m_151570_(pos); }
    /** hasChunksAt(from, to) */
    default boolean m_46832_(BlockPos from, BlockPos to) { return m_46805_(from) && m_46805_(to); }
    /** canSeeSky(pos) */
    default boolean m_45527_(BlockPos pos) { return m_45517_(LightLayer.SKY, pos) >= 15; }
    /** isEmptyBlock(pos) */
    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    /** getHeight(type, x, z): one above the highest block the heightmap counts, min height when none */
    default int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (type.m_64299_().test(m_8055_(pos))) return y + 1;
        }
        return m_141937_();
    }
    /** getBlockCollisions(entity, box): the collision shapes of the blocks touching the box, placed in the world */
    default Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        CollisionContext context = entity == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(entity);
        int x0 = (int) Math.floor(box.f_82288_ - 1E-7) - 1, x1 = (int) Math.floor(box.f_82291_ + 1E-7) + 1;
        int y0 = (int) Math.floor(box.f_82289_ - 1E-7) - 1, y1 = (int) Math.floor(box.f_82292_ + 1E-7) + 1;
        int z0 = (int) Math.floor(box.f_82290_ - 1E-7) - 1, z1 = (int) Math.floor(box.f_82293_ + 1E-7) + 1;
        for (int x = x0; x <= x1; x++) for (int y = Math.max(y0, m_141937_()); y <= Math.min(y1, m_151558_() - 1); y++) for (int z = z0; z <= z1; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            if (state.m_60795_()) continue;
            VoxelShape shape = state.m_60742_(this, pos, context);
            if (shape.m_83281_()) continue;
            VoxelShape placed = shape.m_83216_(x, y, z);
            for (AABB b : placed.m_83299_()) if (b.m_82381_(box)) { out.add(placed); break; }
        }
        return out;
    }
    /** noCollision(entity, box): no block collides with the box */
    default boolean m_45756_(Entity entity, AABB box) { return !m_186434_(entity, box).iterator().hasNext(); }
    /** noCollision(box) */
    default boolean m_45772_(AABB box) { return m_45756_(null, box); }
}
