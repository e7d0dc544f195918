// Plain stand-in for Minecraft 1.20.1's GlowItemFrame: only the members this mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class GlowItemFrame extends ItemFrame {
    public GlowItemFrame(EntityType<? extends ItemFrame> type, Level level) { super(type, level); }

    public GlowItemFrame(Level level, BlockPos pos, Direction facing) { super(EntityType.f_147033_, level, pos, facing); }
}
