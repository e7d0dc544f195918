// Plain stand-in for Minecraft 1.20.1's FluidState: only the members this mod calls.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid in a block: empty, water or lava (source only). */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState("empty", () -> Blocks.f_50016_.m_49966_());
    public static final FluidState WATER = new FluidState("water", () -> Blocks.f_49990_.m_49966_());
    public static final FluidState LAVA = new FluidState("lava", () -> Blocks.f_49991_.m_49966_());
    private final String name;
    private final Supplier<BlockState> block;

    private FluidState(String name, Supplier<BlockState> block) { this.name = name; this.block = block; }

    /** isEmpty() */
    public boolean m_76178_() { return this == EMPTY; }
    /** isSource() */
    public boolean m_76170_() { return this != EMPTY; }
    /** createLegacyBlock() */
    public BlockState m_76188_() { return block.get(); }
    @Override public String toString() { return "FluidState{" + name + "}"; }
}
