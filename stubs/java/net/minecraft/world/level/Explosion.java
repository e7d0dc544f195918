// Plain stand-in for Minecraft 1.20.1's Explosion: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * A plain explosion: blocks within the radius whose resistance the blast overcomes (weaker with distance)
 * and entities within twice the radius are picked; Forge's ExplosionEvent.Detonate may trim both lists;
 * then the blocks left are removed and the entities left are hurt and pushed away.
 */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean breaksBlocks;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final List<Entity> hit = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean breaksBlocks) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius; this.breaksBlocks = breaksBlocks;
    }

    /** explode(): picks the blocks and entities, then fires ExplosionEvent.Detonate */
    public void m_46061_() {
        toBlow.clear(); hit.clear();
        if (breaksBlocks) {
            int r = (int) Math.ceil(radius);
            BlockPos c = BlockPos.m_274561_(x, y, z);
            for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
                BlockPos pos = c.m_7918_(dx, dy, dz);
                BlockState state = level.m_8055_(pos);
                if (state.m_60795_() || !level.m_46739_(pos)) continue;
                double d = Math.sqrt(pos.m_203198_(x, y, z));
                double power = radius * 1.3 * (1 - d / (radius + 0.5));
                if (power > (Math.max(state.explosionResistance(), state.m_60819_().m_76178_() ? 0 : 100) + 0.3) * 0.3
                        && state.m_60800_(level, pos) >= 0) toBlow.add(pos);
            }
        }
        double reach = radius * 2;
        for (Entity e : level.m_6249_(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach), e -> true))
            if (Math.sqrt(e.m_20275_(x, y, z)) <= reach) hit.add(e);
        // Entities are only collected here, whereas Minecraft hurts and pushes them in explode
        // right after this event; this stub defers that to m_46075_.
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, hit, toBlow));
    }

    /** finalizeExplosion(spawnParticles): removes the blocks left and hurts and pushes the entities left */
    public void m_46075_(boolean particles) {
        // Blocks are removed with no drops, fire, particles or sound, and the particles flag is
        // ignored, unlike Minecraft's finalizeExplosion.
        for (BlockPos pos : new ArrayList<>(toBlow)) if (!level.m_8055_(pos).m_60795_()) level.m_7740_(pos, false, source, 512);
        double reach = radius * 2;
        for (Entity e : new ArrayList<>(hit)) {
            double d = Math.sqrt(e.m_20275_(x, y, z)) / reach;
            if (d > 1) continue;
            double impact = 1 - d;
            // There is no exposure factor, so blocks between the blast and an entity never lessen
            // its damage or push, unlike Minecraft.
            e.m_6469_(level.m_269111_().source("explosion", source), (float) ((impact * impact + impact) / 2 * 7 * reach + 1));
            Vec3 push = new Vec3(e.m_20185_() - x, e.m_20188_() - y, e.m_20189_() - z);
            if (push.m_82553_() > 0) e.m_20256_(e.m_20184_().m_82549_(push.m_82541_().m_82490_(impact)));
        }
    }

    /** getToBlow(): the mutable list of block positions to remove */
    public List<BlockPos> m_46081_() { return toBlow; }
    /** The entities to hurt (plain stand-in accessor). */
    public List<Entity> hitEntities() { return hit; }
    /** getPosition() */
    public Vec3 getPosition() { return new Vec3(x, y, z); }
    /** getExploder() */
    public Entity m_252906_() { return source; }
}
