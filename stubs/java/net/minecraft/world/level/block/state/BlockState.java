// Plain stand-in for Minecraft 1.20.1's BlockState: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block owner, StateDefinition<Block, BlockState> definition, int index, Map<Property<?>, Comparable<?>> values) {
        super(owner, definition, index, values);
    }

    @Override protected BlockState asState() { return this; }
}
