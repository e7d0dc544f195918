// Plain stand-in for Forge 47's ExplosionEvent: Detonate lets listeners edit what an explosion hits.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
    private final Level level;

    /**
     * Drops explosion, which Forge keeps as getExplosion().
     */
    public ExplosionEvent(Level level, Explosion explosion) { this.level = level; }

    public Level getLevel() { return level; }

    /** After the explosion picked its blocks and entities, before it acts on them. */
    public static class Detonate extends ExplosionEvent {
        private final List<Entity> entityList;
        private final List<BlockPos> toBlow;

        /** toBlow: the explosion's own mutable list of positions to blow up (its getToBlow()); entityList: the entities it hits. */
        public Detonate(Level level, Explosion explosion, List<Entity> entityList, List<BlockPos> toBlow) {
            super(level, explosion);
            this.entityList = entityList;
            this.toBlow = toBlow;
        }

        public List<BlockPos> getAffectedBlocks() { return toBlow; }

        public List<Entity> getAffectedEntities() { return entityList; }
    }
}
