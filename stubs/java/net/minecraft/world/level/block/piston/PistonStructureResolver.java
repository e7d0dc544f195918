// Plain stand-in for Minecraft 1.20.1's PistonStructureResolver: only the members this mod calls.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/** The line of blocks a piston would move (at most 12) and the ones it would break; no sticky chains. */
public class PistonStructureResolver {
    private final Level level;
    private final Direction pushDirection;
    private final BlockPos startPos;
    private final boolean extending;
    private final List<BlockPos> toPush = new ArrayList<>(), toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction facing, boolean extending) {
        this.level = level; this.extending = extending;
        pushDirection = extending ? facing : facing.m_122424_();
        startPos = extending ? pistonPos.m_121945_(facing) : pistonPos.m_5484_(facing, 2);
    }

    /** resolve(): false when something immovable, or a line longer than 12, is in the way */
    public boolean m_60422_() {
        toPush.clear(); toDestroy.clear();
        if (!extending) {
            BlockState pulled = level.m_8055_(startPos);
            if (!pulled.m_60795_() && !breaks(pulled) && !immovable(pulled)) toPush.add(startPos);
            return true;
        }
        BlockPos pos = startPos;
        for (int i = 0; ; i++) {
            if (!level.m_46739_(pos)) return false;
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) return true;
            if (breaks(state)) { toDestroy.add(pos); return true; }
            if (immovable(state) || i >= 12) return false;
            toPush.add(pos);
            pos = pos.m_121945_(pushDirection);
        }
    }

    /**
     * Breaking is decided here from replaceability, the door and bed classes and an empty
     * collision shape; the game reads each block's push reaction instead.
     */
    static boolean breaks(BlockState state) {
        return state.m_247087_() || state.m_60734_() instanceof DoorBlock || state.m_60734_() instanceof BedBlock
                || !state.m_60815_() && state.m_60812_(level(), BlockPos.f_121853_).m_83281_();
    }
    /**
     * The game decides this from push reactions and a fixed list of blocks; the explosion
     * resistance test at 1200 exists only in this stub.
     */
    static boolean immovable(BlockState state) {
        return state.m_60800_(null, null) < 0 || state.m_155947_() || state.explosionResistance() >= 1200
                || state.m_60734_() instanceof PistonBaseBlock && state.m_61143_(PistonBaseBlock.EXTENDED) || state.m_60734_() instanceof PistonHeadBlock;
    }
    private static net.minecraft.world.level.BlockGetter level() { return net.minecraft.world.level.EmptyBlockGetter.INSTANCE; }

    /** getToPush(): nearest first */
    public List<BlockPos> m_60436_() { return toPush; }
    /** getToDestroy() */
    public List<BlockPos> m_60437_() { return toDestroy; }
    /** getPushDirection() */
    public Direction m_60439_() { return pushDirection; }
}
