/*
 * A trapdoor block whose properties copy one vanilla block with one extra setting, using a fixed
 * block set type.
 */
package com.evtenia.twodoors;

import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public final class Hatch extends TrapDoorBlock {
    public Hatch() { super(BlockBehaviour.Properties.m_60926_(net.minecraft.world.level.block.Blocks.f_50058_).m_60955_(), BlockSetType.f_271198_); }
}
