// Plain stand-in for Minecraft 1.20.1's LevelAccessor: only the members this mod calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;

/** Read and write access to a level's blocks and entities. */
public interface LevelAccessor extends LevelReader {
    /** setBlock(pos, state, flags): flag 1 neighbours, 2 clients, 16 no shape updates, 64 moved by piston */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    /** removeBlock(pos, movedByPiston) */
    boolean m_7471_(BlockPos pos, boolean moved);
    /** destroyBlock(pos, drop) */
    default boolean m_46961_(BlockPos pos, boolean drop) { return m_7740_(pos, drop, null, 512); }
    /** destroyBlock(pos, drop, breaker, recursionLeft) */
    boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int recursion);
    /** scheduleTick(pos, block, delay) */
    void m_186460_(BlockPos pos, Block block, int delay);
    /** playSound(except, pos, sound, source, volume, pitch) */
    void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
    /** gameEvent(entity, event, pos) */
    void m_142346_(Entity entity, GameEvent event, BlockPos pos);
    /** getServer() */
    MinecraftServer m_7654_();
    /** getEntities(except, box, filter) */
    List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter);
    /** getEntitiesOfClass(class, box, filter) */
    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);
    /** getEntitiesOfClass(class, box) */
    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }
    /** getEntities(except, box) */
    default List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> true); }
    /** players() */
    List<? extends Player> m_6907_();
}
