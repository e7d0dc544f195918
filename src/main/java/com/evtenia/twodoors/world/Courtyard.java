package com.evtenia.twodoors.world;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Adds the courtyard blocks, relative to an origin, to a block map. */
public final class Courtyard {
    public static final String REVISION = "courtyard-pavilion-reveals-5";

    private final Map<BlockPos, BlockState> blocks;
    private final int xOrigin;
    private final int zOrigin;

    /**
     * Steps run in this order and each later write replaces the map entry at the same position, so
     * the order decides which block wins. For example, path runs last, so its strip at x -24..-21
     * replaces the gallery floor there.
     */
    public static void add(Map<BlockPos, BlockState> blocks, int xOrigin, int zOrigin) {
        var self = new Courtyard(blocks, xOrigin, zOrigin);
        self.ground();
        self.pavilionFacade();
        self.enclosingWalls();
        self.gallery();
        self.farFacade();
        self.path();
    }

    private Courtyard(Map<BlockPos, BlockState> blocks, int xOrigin, int zOrigin) {
        this.blocks = blocks;
        this.xOrigin = xOrigin;
        this.zOrigin = zOrigin;
    }

    /**
     * Only entries already in the map are replaced, because absent positions return null. The
     * window spans 15 by 15 columns (trunk ±7) from y -1 to 15.
     */
    private void ground() {
        // Clear the tagged tree blocks around each of four trunks.
        for (var trunk : new int[][]{{-23, 51}, {-34, 76}, {32, 43}, {34, 89}}) {
            for (int x = trunk[0] - 7; x <= trunk[0] + 7; x++) {
                for (int z = trunk[1] - 7; z <= trunk[1] + 7; z++) {
                    for (int y = -1; y <= 15; y++) {
                        var position = position(x, y, z);
                        var state = blocks.get(position);
                        if (state != null && (state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13035_))) {
                            blocks.put(position, Blocks.f_50016_.m_49966_());
                        }
                    }
                }
            }
        }

        // Lay the ground, fill the pond with water or top the bank, and clear the air above.
        for (int x = -36; x <= 36; x++) {
            for (int z = 39; z <= 102; z++) {
                boolean pond = pond(x, z);
                int bank = bankHeight(x, z);
                // Pond columns are filled from -4 to -3, get water at -2..-1 and are cleared from
                // 0 to 3. A bank of 2 is filled from -4 to 1, topped at 2 and cleared at 3. A bank
                // of 0 is filled from -4 to -1, topped at 0 and cleared from 1 to 3. bankHeight
                // never exceeds 2, so the cleared range is never empty.
                fill(x, -4, z, x, pond ? -3 : bank - 1, z, Blocks.f_50493_);
                if (pond) {
                    fill(x, -2, z, x, -1, z, Blocks.f_49990_);
                } else {
                    put(x, bank, z, Blocks.f_50440_);
                }
                fill(x, pond ? 0 : bank + 1, z, x, 3, z, Blocks.f_50016_);
            }
        }
    }

    private boolean pond(int x, int z) {
        // An elliptical basin plus a narrow arm reaching toward the east wall.
        boolean basin = Math.pow((x - 16) / 15.0, 2) + Math.pow((z - 70) / 21.0, 2) < 1.0;
        // The inlet reaches x 31. enclosingWalls runs later and replaces part of this water with
        // its stone footing at x 30..32.
        boolean wallInlet = x >= 24 && x <= 31 && z >= 61 && z <= 81;
        return basin || wallInlet;
    }

    private int bankHeight(int x, int z) {
        // The hill is centred on x -16, z 69. For example, (-16, 69) gives 0, so bank 2; (-9, 69)
        // gives exactly 1.0, so bank 0.
        double hill = Math.pow(x + 16, 2) / 49.0 + Math.pow(z - 69, 2) / 100.0;
        int bank = hill < 0.22 ? 2 : hill < 1.0 ? 1 : 0;

        // These strips are held at height one.
        if (x >= -2 && x <= 3 && z >= 57 && z <= 87) {
            bank = 1;
        }
        if (x >= 3 && x <= 28 && z >= 46 && z <= 53) {
            bank = 1;
        }
        if (x >= 5 && x <= 29 && z >= 86 && z <= 93) {
            bank = 1;
        }
        if (x >= 29 && z >= 52 && z <= 89) {
            bank = 1;
        }
        return bank;
    }

    private void pavilionFacade() {
        // Pavilion face with two openings and a floor strip.
        fill(-7, 5, 38, 7, 9, 39, Blocks.f_50222_);
        // The two openings leave column x 0 solid between them. Row y 5 at z 39 is then replaced
        // by the floor strip.
        fill(-5, 6, 38, -1, 8, 39, Blocks.f_50016_);
        fill(+1, 6, 38, +5, 8, 39, Blocks.f_50016_);
        fill(-7, 5, 39, 7, 5, 39, Blocks.f_50470_);
    }

    private void enclosingWalls() {
        // West and east perimeter walls, each with a ledge along part of its length.
        for (int z = 40; z <= 95; z++) {
            // For example, z 60 puts the inner face at -28 with top 17; z 90 puts it at -29 with
            // top 14.
            int west = -30 + (z >= 55 && z <= 72 ? 2 : 0) + (z >= 83 ? 1 : 0);
            int westTop = z < 53 ? 13 : z < 73 ? 17 : 14;
            fill(-36, 0, z, west, westTop, z, Blocks.f_50069_);
            if (z >= 58 && z <= 69) {
                // Where z is 58..69, the ledge covers x -27..-25 and y 14..17.
                fill(west + 1, westTop - 3, z, west + 3, westTop, z, Blocks.f_50069_);
            }
        }
        for (int z = 43; z <= 101; z++) {
            int east = z >= 59 && z <= 82 ? 32 : 34;
            int eastTop = z < 59 ? 12 : z < 84 ? 18 : 13;
            fill(east, 0, z, 36, eastTop, z, Blocks.f_50069_);
            if (z >= 63 && z <= 76) {
                // Where z is 63..76, the wall face is 32, so the ledge covers x 30..31 and y
                // 16..18.
                fill(east - 2, eastTop - 2, z, east - 1, eastTop, z, Blocks.f_50069_);
            }
        }

        // Stone footing along the east inlet.
        fill(31, -3, 61, 32, -2, 81, Blocks.f_50069_);
        fill(32, -1, 61, 32, -1, 81, Blocks.f_50069_);
        fill(31, -1, 66, 31, 0, 75, Blocks.f_50069_);
        fill(30, -2, 68, 30, -1, 73, Blocks.f_50069_);
        fill(31, -1, 78, 31, 14, 81, Blocks.f_50069_);
    }

    private void gallery() {
        // Gallery floor, roof and inner wall, with piers at four points.
        fill(-30, 0, 46, -21, 0, 95, Blocks.f_50470_);
        fill(-30, 7, 46, -21, 7, 95, Blocks.f_50069_);
        fill(-23, 6, 46, -21, 6, 95, Blocks.f_50069_);
        for (int z : new int[]{49, 62, 76, 89}) {
            // Each pier is two blocks deep, at z and z + 1.
            fill(-23, 1, z, -22, 6, z + 1, Blocks.f_50069_);
            fill(-30, 6, z, -21, 6, z + 1, Blocks.f_50069_);
        }
        // End wall with an entrance opening.
        fill(-28, 1, 46, -22, 6, 46, Blocks.f_50069_);
        // The opening has to be cut after the end wall, or the wall would close it again.
        fill(-26, 1, 46, -24, 3, 46, Blocks.f_50016_);

        // Side hall: floor, cleared interior, low rail and roof.
        fill(-34, 0, 78, -21, 0, 88, Blocks.f_50470_);
        fill(-34, 1, 78, -24, 5, 88, Blocks.f_50016_);
        fill(-22, 1, 78, -22, 1, 88, Blocks.f_50069_);
        fill(-34, 6, 78, -21, 6, 88, Blocks.f_50069_);

        // Hall in the far east corner, with an opening in its front wall.
        fill(18, 1, 91, 31, 6, 91, Blocks.f_50069_);
        fill(20, 2, 91, 28, 4, 91, Blocks.f_50016_);
        fill(18, 0, 92, 31, 0, 95, Blocks.f_50470_);
        fill(18, 1, 92, 31, 5, 95, Blocks.f_50016_);
        fill(18, 6, 92, 31, 6, 95, Blocks.f_50069_);
    }

    private void farFacade() {
        // Long far building: front wall with two openings, roof, end walls and a small back opening.
        fill(-29, 0, 96, 33, 0, 102, Blocks.f_50470_);
        fill(-29, 1, 96, 33, 6, 96, Blocks.f_50069_);
        fill(-9, 1, 96, -5, 3, 96, Blocks.f_50016_);
        fill(-1, 1, 96, 0, 3, 96, Blocks.f_50016_);
        fill(-29, 7, 96, 33, 7, 102, Blocks.f_50069_);
        fill(-29, 1, 97, -29, 6, 102, Blocks.f_50069_);
        fill(33, 1, 97, 33, 6, 102, Blocks.f_50069_);
        fill(-29, 1, 102, 33, 6, 102, Blocks.f_50069_);
        fill(-5, 1, 102, -5, 2, 102, Blocks.f_50016_);
    }

    private void path() {
        int[][] marks = {{-1, 39}, {-1, 51}, {-8, 58}, {-8, 73}, {-2, 80}, {-2, 88}, {-5, 95}};
        for (int i = 1; i < marks.length; i++) {
            var previous = marks[i - 1];
            var next = marks[i];
            // Steps is the larger axis distance, so each step moves at most one block per axis and
            // the 3×3 brush leaves no gap. For example, (-1, 51) to (-8, 58) takes 7 diagonal
            // steps. No two consecutive marks are equal, so steps is at least 1.
            int steps = Math.max(Math.abs(next[0] - previous[0]), Math.abs(next[1] - previous[1]));
            for (int step = 0; step <= steps; step++) {
                double fraction = step / (double) steps;
                int x = (int) Math.round(previous[0] + (next[0] - previous[0]) * fraction);
                int z = (int) Math.round(previous[1] + (next[1] - previous[1]) * fraction);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        // This keeps the brush within z 39..95, off the pavilion row at 38 and the
                        // far building floor from 96.
                        if (z + dz < 39 || z + dz > 95) {
                            continue;
                        }
                        put(x + dx, 0, z + dz, Blocks.f_152481_);
                        // Clear headroom above the path.
                        fill(x + dx, 1, z + dz, x + dx, 3, z + dz, Blocks.f_50016_);
                    }
                }
            }
        }

        // A wide strip from the path toward the west gallery.
        fill(-24, 0, 92, 0, 0, 94, Blocks.f_152481_);
        fill(-24, 1, 92, 0, 3, 94, Blocks.f_50016_);
        // A strip along the front of the far facade.
        fill(-9, 0, 95, 0, 0, 95, Blocks.f_152481_);
    }

    private BlockPos position(int x, int y, int z) {
        // Relative y 0 maps to world height 64.
        return new BlockPos(xOrigin + x, 64 + y, zOrigin + z);
    }

    private void put(int x, int y, int z, Block block) {
        blocks.put(position(x, y, z), block.m_49966_());
    }

    /**
     * Bounds are inclusive; for example, fill(x, 0, z, x, 3, z) writes four blocks. A lower bound
     * above its upper bound writes nothing.
     */
    private void fill(int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    put(x, y, z, block);
                }
            }
        }
    }
}
