// Plain stand-in for Minecraft 1.20.1's LiquidBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** Water or lava: no collision, replaceable, carries its fluid. */
public class LiquidBlock extends Block {
    private final FluidState fluid;

    public LiquidBlock(FluidState fluid, Properties properties) { super(properties.liquid()); this.fluid = fluid; }

    /**
     * One fixed fluid for all states; Minecraft's varies it by LEVEL.
     */
    @Override public FluidState m_5888_(BlockState state) { return fluid; }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }
}
