/*
 * Builds a fixed town layout as an ordered map from block positions to block states, then returns
 * it as a list of Builder.Placement records. plan creates a Town for a Party, runs build, and
 * converts the map entries in insertion order. Every helper writes through place, which shifts
 * local coordinates by the party's cell and a base height of 64, so all layout numbers are
 * relative to that origin. A position can be written many times: the last write decides its state,
 * while the entry keeps the list position of its first write. The order of calls in build and its
 * section methods therefore shapes the result.
 */
package com.evtenia.twodoors.world;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

public final class Town {
    public static final String REVISION = "map-r99-town-open-court:";

    /**
     * Local layout keyed by world position. A later put on the same position replaces the state,
     * but a LinkedHashMap keeps first-insertion order, so the entry does not move in the output
     * list. Positions that are never written are absent from the map rather than stored as empty.
     */
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    /**
     * Supplies cellX and cellZ, the horizontal origin that place adds to every local coordinate.
     */
    private final Party party;

    /**
     * Private, so a Town exists only inside plan; it is built once and discarded after its map is
     * copied out.
     */
    private Town(Party party) {
        this.party = party;
    }

    /**
     * Runs the full build and maps each stored entry to a Placement in first-insertion order. The
     * layout depends only on the party's cell values, so two calls with the same cell yield the
     * same list.
     */
    public static List<Builder.Placement> plan(Party party) {
        Town town = new Town(party);
        town.build();
        return town.blocks.entrySet().stream()
                .map(entry -> new Builder.Placement(entry.getKey(), entry.getValue()))
                .toList();
    }

    /**
     * Shortcut that stores the block's m_49966_ state, for cells where no property needs setting.
     */
    private void place(int x, int y, int z, Block block) {
        place(x, y, z, block.m_49966_());
    }

    /**
     * Converts local to world coordinates: x and z are shifted by the party cell and y by 64, so
     * local y 0 is world height 64 and local y -3 is 61. Writing a position that is already used
     * overwrites it.
     */
    private void place(int x, int y, int z, BlockState state) {
        blocks.put(new BlockPos(party.cellX() + x, 64 + y, party.cellZ() + z), state);
    }

    /**
     * Fills the inclusive box from (x1,y1,z1) to (x2,y2,z2). If a lower bound exceeds its upper
     * bound, that axis yields nothing, which is why mirrored callers pass Math.min and Math.max. A
     * box with equal bounds writes one cell.
     */
    private void box(int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        for (int x = x1; x <= x2; x++) {
            for (int z = z1; z <= z2; z++) {
                for (int y = y1; y <= y2; y++) {
                    place(x, y, z, block);
                }
            }
        }
    }

    /**
     * Places an f_50000_ state turned to the given axis through RotatedPillarBlock.f_55923_;
     * callers pass X for runs along x and Z for runs along z.
     */
    private void beam(int x, int y, int z, Direction.Axis axis) {
        place(x, y, z, Blocks.f_50000_.m_49966_()
                .m_61124_(RotatedPillarBlock.f_55923_, axis));
    }

    /**
     * Builds the f_50479_ state with FenceBlock.f_52309_ and f_52311_ set to true, used beside the
     * house and passage windows.
     */
    private static BlockState paperBars() {
        return Blocks.f_50479_.m_49966_()
                .m_61124_(FenceBlock.f_52309_, true)
                .m_61124_(FenceBlock.f_52311_, true);
    }

    /**
     * Writes a two-block door: the lower state at y, and at y + 1 the same state with the half
     * switched to UPPER. Both share one facing, so the cell above must be meant for the door too.
     */
    private void door(int x, int y, int z, Block block, Direction facing) {
        BlockState lower = block.m_49966_()
                .m_61124_(DoorBlock.f_52726_, facing)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER);
        BlockState upper = lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER);
        place(x, y, z, lower);
        place(x, y + 1, z, upper);
    }

    /**
     * Lays out the whole town in a fixed sequence: ground, the building near the origin, the
     * walled yard up to z 51, the street with its houses and crossings, and the far hall, then the
     * section methods. Later writes overwrite shared cells, so moving a call changes the result.
     */
    private void build() {
        // Ground for the whole site, x -64..64 and z -14..117. It has three layers at y -3..-1 and
        // a top layer at y 0 that later floor boxes replace.
        box(-64, -3, -14, 64, -1, 117, Blocks.f_50493_);
        box(-64, 0, -14, 64, 0, 117, Blocks.f_50440_);

        // Building spanning x -4..12 and z -4..10, with a floor at y 0, four walls up to y 4 and a
        // ceiling at y 5. The z = 10 wall uses a different block.
        box(-4, 0, -4, 12, 0, 10, Blocks.f_50705_);
        box(-4, 1, -4, -4, 4, 10, Blocks.f_50705_);
        box(-4, 1, -4, 12, 4, -4, Blocks.f_50705_);
        box(12, 1, -4, 12, 4, 10, Blocks.f_50705_);
        box(-4, 1, 10, 12, 4, 10, Blocks.f_50652_);
        box(-4, 5, -4, 12, 5, 10, Blocks.f_50705_);
        // Posts at both ends and the middle of the two long walls. They are written after the
        // walls, so they replace wall cells.
        for (int z : new int[]{-4, 3, 10}) {
            box(-4, 1, z, -4, 4, z, Blocks.f_49999_);
            box(12, 1, z, 12, 4, z, Blocks.f_49999_);
        }
        // Window bands at y 3..4 on both long walls. z = 3 is skipped to keep the middle post
        // written just above.
        for (int z = -3; z <= 9; z++) {
            if (z == 3) {
                continue;
            }
            place(-4, 3, z, Blocks.f_50542_);
            place(-4, 4, z, Blocks.f_50542_);
            place(12, 3, z, Blocks.f_50542_);
            place(12, 4, z, Blocks.f_50542_);
        }
        // Window band across the z = -4 wall, which the posts at x 0, 4 and 8 then break back up.
        box(-3, 3, -4, 11, 4, -4, Blocks.f_50542_);
        for (int x : new int[]{0, 4, 8}) {
            box(x, 1, -4, x, 4, -4, Blocks.f_49999_);
        }
        // Partition on x 3 from z -2 to 7, solid at y 1 and f_50132_ at y 3..4.
        box(3, 1, -2, 3, 1, 7, Blocks.f_50705_);
        box(3, 3, -2, 3, 4, 7, Blocks.f_50132_);
        // Three repeated groups by the x = 12 wall, at z 0, 3 and 6.
        for (int z : new int[]{0, 3, 6}) {
            place(10, 1, z, Blocks.f_50619_);
            place(11, 1, z, Blocks.f_50618_);
            place(9, 3, z, Blocks.f_50216_);
        }
        place(6, 1, 7, Blocks.f_50091_);
        place(7, 1, 7, Blocks.f_50087_);
        // f_50681_ states with LanternBlock.f_153459_ set, at x 0, y 4, z -1 and 6, just under the
        // y 5 ceiling.
        for (int z : new int[]{-1, 6}) {
            place(0, 4, z, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        }
        // Writes f_50016_ into x -1..1, y 1..3, z -2..2. Like every write, these cells become
        // explicit entries in the output.
        box(-1, 1, -2, 1, 3, 2, Blocks.f_50016_);
        // Door in the z = 10 wall at x 0, opening onto the short passage built next toward z 7.
        door(0, 1, 10, Blocks.f_50166_, Direction.SOUTH);

        // Passage walls at x -1 and 1 for z 7..9, roofed at y 4 out to z 10 and floored along x 0.
        // The door is flanked by f_50165_ at z 9 and z 11.
        for (int x : new int[]{-1, 1}) {
            box(x, 1, 7, x, 3, 9, Blocks.f_50652_);
        }
        box(-1, 4, 7, 1, 4, 10, Blocks.f_50652_);
        box(0, 0, 7, 0, 0, 10, Blocks.f_50470_);
        place(0, 1, 9, Blocks.f_50165_);
        place(0, 1, 11, Blocks.f_50165_);

        // Extends the z = 10 wall west to x -25 and east to x 25, skipping the building's own span
        // x -4..12. Posts at x -25, -5, 13 and 25 rise to y 8; elsewhere only y 1 is swapped. For
        // example, x = -10 keeps the main block at y 2..7 over an f_50652_ base.
        for (int x = -25; x <= 25; x++) {
            if (x < -4 || x > 12) {
                box(x, 1, 10, x, 7, 10, Blocks.f_50705_);
                if (x == -25 || x == -5 || x == 13 || x == 25) {
                    box(x, 1, 10, x, 8, 10, Blocks.f_50000_);
                } else {
                    place(x, 1, 10, Blocks.f_50652_);
                }
            }
        }
        // Mirrors the yard's side walls to x = -25 and x = 25, covering z 10..51. A middle stretch
        // z 28..40 uses another block, and posts stand at z 10, 24, 41 and 51.
        for (int side : new int[]{-1, 1}) {
            int sideX = side * 25;
            box(sideX, 1, 10, sideX, 7, 51, Blocks.f_50705_);
            box(sideX, 1, 28, sideX, 7, 40, Blocks.f_50652_);
            for (int z : new int[]{10, 24, 41, 51}) {
                box(sideX, 1, z, sideX, 8, z, Blocks.f_50000_);
            }
            // Two houses beyond each side wall, 34 blocks out from x 0, both with floor 1: one
            // centred at z 13 with profile 0 and one at z 35 with profile 1.
            for (int houseZ : new int[]{13, 35}) {
                int style = houseZ == 13 ? 0 : 1;
                house(side, 34, houseZ, 1, style);
            }
        }
        // Inner cross walls at z 26 and 43. They leave a gap for x -2..5 between posts at -3 and
        // 6, and the west end x -25..-19 is redone in the second block.
        for (int z : new int[]{26, 43}) {
            box(-25, 1, z, -3, 6, z, Blocks.f_50705_);
            box(6, 1, z, 25, 6, z, Blocks.f_50705_);
            box(-25, 1, z, -19, 6, z, Blocks.f_50652_);
            box(-3, 1, z, -3, 6, z, Blocks.f_50000_);
            box(6, 1, z, 6, 6, z, Blocks.f_50000_);
        }

        // Closing wall at z = 51, split between two blocks at x 4/5. Its door at x 0 overwrites
        // the wall cells.
        box(-25, 1, 51, 4, 6, 51, Blocks.f_50705_);
        box(5, 1, 51, 25, 6, 51, Blocks.f_50652_);
        door(0, 1, 51, Blocks.f_50166_, Direction.SOUTH);
        // f_50183_ state with two BlockStateProperties flags, laid along x 0 at y 1 between two
        // end blocks. For z0 = 13 the ends are z 13 and 24 and the dowel fills z 14..23; for z0 =
        // 29 the ends are z 29 and 40.
        BlockState dowel = Blocks.f_50183_.m_49966_()
                .m_61124_(BlockStateProperties.f_61368_, true)
                .m_61124_(BlockStateProperties.f_61370_, true);
        for (int z0 : new int[]{13, 29}) {
            place(0, 1, z0, Blocks.f_50333_);
            place(0, 1, z0 + 11, Blocks.f_50333_);
            for (int z = z0 + 1; z < z0 + 11; z++) {
                place(0, 1, z, dowel);
            }
        }

        // Scatter decoration over cells that are still empty one block above the floor.
        for (int x = -24; x <= 24; x++) {
            for (int z = 12; z <= 50; z++) {
                // n is a positional hash, and n > 1 keeps three of every five residues. Example x
                // = 3, z = 12: 219 + 1668 = 1887, floorMod 5 gives 2, so the cell is decorated if
                // still free. The |x| > 2 test keeps the lane x -2..2 clear. The lookup sees only
                // writes made before this loop and reads world y 65, which is local y 1.
                int n = Math.floorMod(x * 73 + z * 139, 5);
                if (n > 1 && Math.abs(x) > 2
                        && blocks.getOrDefault(
                                new BlockPos(party.cellX() + x, 65, party.cellZ() + z),
                                Blocks.f_50016_.m_49966_()).m_60795_()) {
                    place(x, 1, z, Blocks.f_50034_);
                }
            }
        }

        // Street surface for x -4..4: one block for z 52..75 and another for z 76..91. A strip
        // along x 0 from z 49 to 53 runs through the z 51 door, with markers at z 50 and 52 on
        // either side of it.
        box(-4, 0, 52, 4, 0, 75, Blocks.f_50062_);
        box(-4, 0, 76, 4, 0, 91, Blocks.f_50470_);
        box(0, 0, 49, 0, 0, 53, Blocks.f_50333_);
        place(0, 1, 50, Blocks.f_50327_);
        place(0, 1, 52, Blocks.f_50327_);
        // On each side, four houses along the street: frontDistance 7 at z 62 and 81, then 32 and
        // 33 farther out at z 66 and 91. Profiles are chosen by side, so the two sides differ.
        for (int side : new int[]{-1, 1}) {
            house(side, 7, 62, 1, side < 0 ? 1 : 2);
            house(side, 7, 81, 2, side < 0 ? 2 : 0);
            house(side, 32, 66, 1, 0);
            house(side, 33, 91, 2, 1);
            // Cross street at z 72..74 from |x| 5 to 29. Math.min and Math.max order the bounds
            // because side is negative on the west.
            box(Math.min(side * 29, side * 5), 0, 72, Math.max(side * 29, side * 5), 0, 74, Blocks.f_50652_);
            // Four steps rising away from the street. Step s sits at |x| = 6 + s, filled from y 0
            // to y s, with a stair on top facing outward. For side = 1, x 6 gets its stair at y 1
            // and x 9 at y 4, meeting the y 4 walkway that starts at |x| 10.
            for (int step = 0; step < 4; step++) {
                int x = side * (6 + step);
                box(x, 0, 73, x, step, 74, Blocks.f_50652_);
                for (int z = 73; z <= 74; z++) {
                    place(x, step + 1, z, Blocks.f_50194_
                            .m_49966_()
                            .m_61124_(StairBlock.f_56841_, side > 0
                                    ? Direction.EAST : Direction.WEST));
                }
            }
            box(side < 0 ? -30 : 10, 4, 72, side < 0 ? -10 : 30, 4, 74, Blocks.f_50652_);
            // At z 70 and 89 on each side: an f_50050_ state with LeavesBlock.f_54419_ true at |x|
            // 5, and f_50079_ at |x| 6.
            for (int z : new int[]{70, 89}) {
                place(side * 5, 1, z, Blocks.f_50050_.m_49966_()
                        .m_61124_(LeavesBlock.f_54419_, true));
                place(side * 6, 1, z, Blocks.f_50079_);
            }
        }
        // Clears x -4..5, y 1..3, z 60..66, so the cart at x 2, z 61 and its wheels at x 1 and 5
        // stand in cleared cells.
        box(-4, 1, 60, 5, 3, 66, Blocks.f_50016_);
        cart(2, 61);
        // Structure over the street around z 86..90: a layer at y 8 for z 87..89, a wider cap at y
        // 12, and WallBannerBlock-facing states at z 86 facing north. Supports stand at each even
        // x from -6 to 6 (x % 2 is also 0 for negative evens), and the beams at y 11 then replace
        // the supports' top cell.
        box(-7, 8, 87, 7, 8, 89, Blocks.f_50741_);
        box(-7, 12, 86, 7, 12, 90, Blocks.f_50403_);
        for (int x = -6; x <= 6; x++) {
            place(x, 8, 86, Blocks.f_50434_.m_49966_()
                    .m_61124_(WallBannerBlock.f_57916_, Direction.NORTH));
            if (x % 2 == 0) {
                box(x, 9, 87, x, 11, 87, Blocks.f_50483_);
            }
        }
        for (int x = -7; x <= 7; x++) {
            beam(x, 11, 87, Direction.Axis.X);
        }

        // Far hall spanning x -7..8 and z 92..110, with a roof at y 13 one block wider on every
        // side. Its inner wall at z 106 later receives the door at x 0.
        box(-7, 0, 92, 8, 0, 110, Blocks.f_50652_);
        box(-7, 1, 92, 8, 12, 92, Blocks.f_50741_);
        box(8, 1, 92, 8, 12, 112, Blocks.f_50741_);
        box(-7, 1, 92, -7, 12, 112, Blocks.f_50741_);
        box(-7, 1, 106, 8, 12, 106, Blocks.f_50705_);
        box(-8, 13, 91, 9, 13, 113, Blocks.f_50403_);
        // Posts at x -7, -2, 3 and 8 across the front wall at z 92.
        for (int x : new int[]{-7, -2, 3, 8}) {
            box(x, 1, 92, x, 12, 92, Blocks.f_50000_);
        }
        // A band at y 7..10 across the front wall. Outside it, at z 91, stand four columns at x
        // -5, -1, 3 and 6, each on f_50216_ at y 7.
        box(-6, 7, 92, 7, 10, 92, Blocks.f_50287_);
        for (int x : new int[]{-5, -1, 3, 6}) {
            box(x, 8, 91, x, 10, 91, Blocks.f_50483_);
            place(x, 7, 91, Blocks.f_50216_);
        }

        // A path at x -12..-8 for z 89..105, with a wall line on x -12. raisedPassage later clears
        // and refills much of this strip, so only the cells it leaves alone survive.
        box(-12, 0, 89, -8, 0, 105, Blocks.f_50470_);
        box(-12, 1, 89, -12, 5, 105, Blocks.f_50079_);
        // Opens x = -7 at y 1..3 for z 102..104, cutting through the hall's west wall.
        // raisedPassage repeats this clear after its own floor writes.
        box(-7, 1, 102, -7, 3, 104, Blocks.f_50016_);
        box(-6, 0, 102, 1, 0, 105, Blocks.f_50470_);
        // Door at (0,1,106) in the inner wall. exitCourt later rewrites that wall around it but
        // skips the door cells.
        door(0, 1, 106, Blocks.f_50485_, Direction.SOUTH);
        place(-1, 3, 104, Blocks.f_50681_);
        // Houses at frontDistance 25 on both sides, at z 109 with floor 1 and profile 2.
        for (int side : new int[]{-1, 1}) {
            house(side, 25, 109, 1, 2);
        }

        // The section methods run last and in this order, each overwriting earlier cells it
        // shares. For example, exitCourt replaces the f_50681_ states that build and raisedPassage
        // put at (-1,3,104) and (1,3,105).
        raisedPassage();
        streetRecess();
        streetFacades();
        exitCourt();
    }

    /**
     * Dresses the two faces along the street from z 55 to 85, leaving the z 69..73 crossing open.
     * At x 6/7 the faces fill y 1..6; at x -6/-7 they sit higher, at y 7..12. Posts fall every
     * five blocks from z 55. Because this runs after streetRecess, it also replaces some of that
     * method's cells.
     */
    private void streetFacades() {
        for (int z = 55; z <= 85; z++) {
            if (z >= 69 && z <= 73) {
                continue;
            }
            for (int y = 1; y <= 6; y++) {
                place(6, y, z, Blocks.f_50016_);
                // The lower two rows choose between two blocks by hash: floorMod(z*11 + y*3, 5) ==
                // 0 picks f_50079_. For example, z 57, y 1 gives 630, residue 0; z 55, y 1 gives
                // 608, residue 3, so f_50652_.
                Block facade = y <= 2
                        ? (Math.floorMod(z * 11 + y * 3, 5) == 0
                        ? Blocks.f_50079_ : Blocks.f_50652_)
                        : Blocks.f_50222_;
                place(7, y, z, facade);
            }
            // Every fifth z from 55 becomes a post at x 7 up to y 7, with f_50483_ states
            // (FenceBlock.f_52310_ set) in front of it at x 6, y 2..5. Every other z gets f_50470_
            // at y 5 and a top slab at x 6, y 6.
            if (Math.floorMod(z - 55, 5) == 0) {
                box(7, 1, z, 7, 7, z, Blocks.f_50004_);
                for (int y = 2; y <= 5; y++) {
                    place(6, y, z, Blocks.f_50483_
                            .m_49966_().m_61124_(FenceBlock.f_52310_, true));
                }
            } else {
                place(7, 5, z, Blocks.f_50470_);
                place(6, 6, z, Blocks.f_50403_.m_49966_()
                        .m_61124_(SlabBlock.f_56353_, SlabType.TOP));
            }

            // The x = -6 clear runs before the slab writes in the same iteration, so the slabs at
            // y 7 and 11 survive while y 8..10 and 12 stay f_50016_.
            for (int y = 7; y <= 12; y++) {
                place(-6, y, z, Blocks.f_50016_);
                place(-7, y, z, Blocks.f_50745_);
            }
            if (Math.floorMod(z - 55, 5) == 0) {
                box(-7, 7, z, -7, 12, z, Blocks.f_50004_);
            }
            place(-6, 7, z, Blocks.f_50400_.m_49966_()
                    .m_61124_(SlabBlock.f_56353_, SlabType.TOP));
            place(-6, 11, z, Blocks.f_50403_.m_49966_()
                    .m_61124_(SlabBlock.f_56353_, SlabType.TOP));
        }

        // Openings on the upper west face at x -6, three z wide around centres 60, 65, 80 and 85
        // and two high at y 9..10, filled with open trapdoor states facing west. Those centres
        // match the post positions on x -7 behind them.
        for (int centerZ : new int[]{60, 65, 80, 85}) {
            for (int z = centerZ - 1; z <= centerZ + 1; z++) {
                for (int y = 9; y <= 10; y++) {
                    place(-6, y, z, Blocks.f_220842_
                            .m_49966_()
                            .m_61124_(TrapDoorBlock.f_57514_, true)
                            .m_61124_(TrapDoorBlock.f_54117_, Direction.WEST));
                }
            }
        }
        // Planting along x = 5 for z 55..88, skipping z 69..76 and every multiple of 5. These
        // writes replace streetRecess's y 1 cells at x 5 for the non-skipped z in 77..88,
        // including the base of its post at z 87.
        for (int z = 55; z <= 88; z++) {
            if ((z >= 69 && z <= 76) || Math.floorMod(z, 5) == 0) {
                continue;
            }
            place(5, 0, z, Blocks.f_50440_);
            place(5, 1, z, Blocks.f_50034_);
        }
        // Two f_220859_ columns, at x -5, z 58 and z 78, with head height 4.
        for (int z : new int[]{58, 78}) {
            paperLantern(-5, 4, z);
        }
    }

    /**
     * Builds a column at (x,z) from y 1 to y - 1, a head block at y and a cap at y + 1. It then
     * places four open trapdoor states at height y, one at each Direction.Plane.HORIZONTAL
     * neighbour reached through m_122429_ and m_122431_, each facing m_122424_ of its direction.
     * For y = 4 that is 3 + 1 + 1 + 4 = 9 cells; for y <= 1 the column loop writes nothing.
     */
    private void paperLantern(int x, int y, int z) {
        for (int petal = 1; petal < y; petal++) {
            place(x, petal, z, Blocks.f_50483_);
        }
        place(x, y, z, Blocks.f_220859_);
        place(x, y + 1, z, Blocks.f_50403_);
        for (Direction side : Direction.Plane.HORIZONTAL) {
            place(x + side.m_122429_(), y, z + side.m_122431_(),
                    Blocks.f_50216_.m_49966_()
                            .m_61124_(TrapDoorBlock.f_57514_, true)
                            .m_61124_(TrapDoorBlock.f_54117_, side.m_122424_()));
        }
    }

    /**
     * Builds the street's far end. It adds edging at |x| 5 for z 76..90 and planted cells at |x| 6
     * for z 77, 85 and 89. It cuts a small recess at x -4..4, z 91..95 into the far hall's front
     * wall and interior, and adds sparse paving marks.
     */
    private void streetRecess() {
        for (int side : new int[]{-1, 1}) {
            for (int z = 76; z <= 90; z++) {
                place(side * 5, 1, z, Blocks.f_50405_);
            }
            for (int z : new int[]{77, 85, 89}) {
                place(side * 6, 0, z, Blocks.f_50440_);
                place(side * 6, 1, z, Blocks.f_50035_);
            }
            box(side * 5, 1, 87, side * 5, 7, 87, Blocks.f_50004_);
        }
        // The recess has a floor, a back wall at z 95, a roof at y 6, side walls at x ±5 and a
        // beam row along its front at y 6.
        box(-4, 1, 91, 4, 6, 94, Blocks.f_50016_);
        box(-4, 0, 91, 4, 0, 94, Blocks.f_50470_);
        box(-4, 1, 95, 4, 6, 95, Blocks.f_50741_);
        box(-4, 6, 91, 4, 6, 95, Blocks.f_50741_);
        for (int x : new int[]{-5, 5}) {
            box(x, 1, 91, x, 6, 95, Blocks.f_50004_);
        }
        for (int x = -4; x <= 4; x++) {
            beam(x, 6, 91, Direction.Axis.X);
        }
        // Row across z 90. f_52310_ is set for x < 4 and f_52312_ for x > -4, so each end post
        // lacks one of them. f_52311_ is set only at x = ±4, where the row meets the side rows.
        for (int x = -4; x <= 4; x++) {
            place(x, 1, 90, Blocks.f_50483_
                    .m_49966_()
                    .m_61124_(FenceBlock.f_52310_, x < 4)
                    .m_61124_(FenceBlock.f_52312_, x > -4)
                    .m_61124_(FenceBlock.f_52311_, Math.abs(x) == 4));
        }
        // FenceBlock-flagged states along both sides, at x ±4 for z 91..94.
        for (int x : new int[]{-4, 4}) {
            for (int z = 91; z <= 94; z++) {
                place(x, 1, z, Blocks.f_50483_
                        .m_49966_()
                        .m_61124_(FenceBlock.f_52309_, true)
                        .m_61124_(FenceBlock.f_52311_, true));
            }
        }
        // f_50225_ at (0,1,94) under the BellBlock.f_49679_ state facing north, with an f_50681_
        // state above it at y 5.
        place(0, 1, 94, Blocks.f_50225_);
        place(0, 2, 94, Blocks.f_50680_.m_49966_().m_61124_(BellBlock.f_49679_, Direction.NORTH));
        // f_50681_ states along z 93. The outer posts (|x| = 3) get topY 5 and nothing above. The
        // inner ones get topY 4 with one f_50184_ at y 5. Example postX = 1: the loop runs once,
        // for y 5, and the f_50681_ goes to y 4.
        for (int postX : new int[]{-3, -1, 1, 3}) {
            int topY = Math.abs(postX) == 3 ? 5 : 4;
            for (int y = topY + 1; y <= 5; y++) {
                place(postX, y, 93, Blocks.f_50184_);
            }
            place(postX, topY, 93, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        }
        place(0, 5, 94, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        // Marks along x 2 for z 77..89 except where z % 4 == 0 (80, 84, 88), then across z 83 at x
        // -3, 0 and 3, the only values in -4..4 with x % 3 == 0.
        for (int z = 77; z <= 89; z++) {
            if (z % 4 != 0) {
                place(2, 0, z, Blocks.f_50652_);
            }
        }
        for (int x = -4; x <= 4; x++) {
            if (x % 3 == 0) {
                place(x, 0, 83, Blocks.f_50652_);
            }
        }
    }

    /**
     * Builds the raised walkway west of the street. A climb at z 73..75 leads to a deck at y 4
     * that runs along x -12..-9 to z 94. A wall on x -8 has two three-wide openings. A stair leads
     * down at z 95..98 into a paved court at z 99..105, and a wall segment closes z 106.
     */
    private void raisedPassage() {
        box(-13, 1, 72, -5, 11, 76, Blocks.f_50016_);
        box(-12, 1, 77, -9, 10, 98, Blocks.f_50016_);
        // Four steps climbing west. Step s at x -6 - s is filled from y 0 to y s, with a
        // west-facing stair at y s + 1. So x -6 tops out at y 1 and x -9 at y 4, level with the
        // deck's top layer.
        for (int step = 0; step < 4; step++) {
            for (int z = 73; z <= 75; z++) {
                int x = -6 - step;
                box(x, 0, z, x, step, z, Blocks.f_50652_);
                place(x, step + 1, z, Blocks.f_50194_
                        .m_49966_().m_61124_(StairBlock.f_56841_, Direction.WEST));
            }
        }
        // Deck body: x -12..-10 for z 73..94, and x -9 from z 76 on (z 73..75 at x -9 hold the
        // last step). Each column is filled to y 3 and topped with f_50470_ at y 4.
        box(-12, 0, 73, -10, 3, 94, Blocks.f_50652_);
        box(-12, 4, 73, -10, 4, 94, Blocks.f_50470_);
        box(-9, 0, 76, -9, 3, 94, Blocks.f_50652_);
        box(-9, 4, 76, -9, 4, 94, Blocks.f_50470_);
        // Outer wall at x -13, y 0..7, for z 72..105, mottled where floorMod(z*17 + y*23, 7) < 3,
        // which is three of seven residues. Example z 74, y 1: 1258 + 23 = 1281 = 7*183, residue
        // 0, so f_50079_. z 73, y 1 gives 1264, residue 4, and keeps f_50652_.
        box(-13, 0, 72, -13, 7, 105, Blocks.f_50652_);
        for (int z = 73; z <= 103; z++) {
            for (int y = 1; y <= 7; y++) {
                if (Math.floorMod(z * 17 + y * 23, 7) < 3) {
                    place(-13, y, z, Blocks.f_50079_);
                }
            }
        }
        // Wall on x -8 at y 5..9 for z 77..93, with beams at y 8. Posts at z 77, 83, 90 and 93
        // reach down to y 4 and, written later, replace the beam cells at those z.
        box(-8, 5, 77, -8, 9, 93, Blocks.f_50741_);
        for (int z = 77; z <= 93; z++) {
            beam(-8, 8, z, Direction.Axis.Z);
        }
        for (int z : new int[]{77, 83, 90, 93}) {
            box(-8, 4, z, -8, 9, z, Blocks.f_50004_);
        }
        // At z 80 and 86, a 3x3 opening at y 5..7: f_220859_ turned to X on x -8, with paperBars
        // behind it on x -9. Below it, a row of west-facing BarrelBlock states replaces the deck
        // top at y 4, and an f_50681_ state sits at y 8.
        for (int cellZ : new int[]{80, 86}) {
            for (int z = cellZ - 1; z <= cellZ + 1; z++) {
                for (int y = 5; y <= 7; y++) {
                    place(-8, y, z, Blocks.f_220859_
                            .m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X));
                    place(-9, y, z, paperBars());
                }
            }
            for (int z = cellZ - 1; z <= cellZ + 1; z++) {
                place(-9, 4, z, Blocks.f_50618_
                        .m_49966_().m_61124_(BarrelBlock.f_49042_, Direction.WEST));
            }
            place(-9, 8, cellZ, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        }
        // Cover at y 10 over x -12..-7 for z 78..94, with beam rows at y 9 across x -12..-8 at z
        // 78, 84 and 91.
        box(-12, 10, 78, -7, 10, 94, Blocks.f_50741_);
        for (int z : new int[]{78, 84, 91}) {
            for (int x = -12; x <= -8; x++) {
                beam(x, 9, z, Direction.Axis.X);
            }
        }
        // On the deck along x -12: a post at z 88 from y 5 to 8, and f_50618_ with f_50231_ above
        // it at z 82 and 92.
        box(-12, 5, 88, -12, 8, 88, Blocks.f_50004_);
        for (int z : new int[]{82, 92}) {
            place(-12, 5, z, Blocks.f_50618_);
            place(-12, 6, z, Blocks.f_50231_);
        }
        // Clears x -12..-9, y 0..8, z 95..101, then rebuilds the stair down. Step s at z 95 + s is
        // filled to y 3 - s, with a north-facing stair at y 4 - s. So z 95 starts at deck height 4
        // and z 98 ends at y 1, just above the court floor.
        box(-12, 0, 95, -9, 8, 101, Blocks.f_50016_);
        for (int step = 0; step < 4; step++) {
            for (int x = -12; x <= -9; x++) {
                int z = 95 + step;
                box(x, 0, z, x, 3 - step, z, Blocks.f_50652_);
                place(x, 4 - step, z, Blocks.f_50194_
                        .m_49966_().m_61124_(StairBlock.f_56841_, Direction.NORTH));
            }
        }
        // Court floor over x -12..7, z 99..105, refilling the y 0 cells cleared above. It is then
        // varied by floorMod(x*13 + z*7, 11): residues 0..1 give f_50079_, 2..4 give f_50222_, 5
        // gives f_50223_, and 6..10 keep f_50652_. Example x 0, z 99: 693 = 11*63, residue 0; x 1,
        // z 99: 706, residue 2.
        box(-12, 0, 99, 7, 0, 105, Blocks.f_50652_);
        for (int x = -12; x <= 7; x++) {
            for (int z = 99; z <= 105; z++) {
                int wear = Math.floorMod(x * 13 + z * 7, 11);
                if (wear < 2) {
                    place(x, 0, z, Blocks.f_50079_);
                } else if (wear < 5) {
                    place(x, 0, z, Blocks.f_50222_);
                } else if (wear == 5) {
                    place(x, 0, z, Blocks.f_50223_);
                }
            }
        }
        // Reopens the x -7 gap after the floor rewrite, and clears x -12..-9 at y 1..4 over the
        // court.
        box(-7, 1, 102, -7, 3, 104, Blocks.f_50016_);
        box(-12, 1, 99, -9, 4, 105, Blocks.f_50016_);
        // A row at z 105 along x -6..7 that leaves x -1..1 open in front of the door at (0,1,106).
        for (int x = -6; x <= 7; x++) {
            if (Math.abs(x) > 1) {
                place(x, 1, 105, Blocks.f_50050_
                        .m_49966_().m_61124_(LeavesBlock.f_54419_, true));
            }
        }
        // z % 3 == 0 picks z 99 and 102 for f_50618_ with f_50233_ on top, at x -6.
        for (int z = 99; z <= 104; z++) {
            if (z % 3 == 0) {
                place(-6, 1, z, Blocks.f_50618_);
                place(-6, 2, z, Blocks.f_50233_);
            }
        }
        // Beam row at y 4 along z 106 from x -7 to 8, with posts at x -2 and 2 beneath it.
        // exitCourt later overwrites the x -6..6 part of this row and both posts.
        for (int x = -7; x <= 8; x++) {
            beam(x, 4, 106, Direction.Axis.X);
        }
        for (int x : new int[]{-2, 2}) {
            box(x, 1, 106, x, 3, 106, Blocks.f_50000_);
        }
        place(1, 3, 105, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));

        // Wall segment x -13..-8 at z 106 up to y 12, with a different base row and end posts from
        // y 2. Its own beam row at y 4 then replaces the posts' y 4 cells.
        box(-13, 1, 106, -8, 12, 106, Blocks.f_50705_);
        box(-13, 1, 106, -8, 1, 106, Blocks.f_50652_);
        for (int x : new int[]{-13, -8}) {
            box(x, 2, 106, x, 12, 106, Blocks.f_50000_);
        }
        for (int x = -13; x <= -8; x++) {
            beam(x, 4, 106, Direction.Axis.X);
        }
    }

    /**
     * Builds a cart with its bed corner at (x, z): a 3x4 top-slab bed at y 1, a ring of open
     * trapdoor states at y 2, four f_50623_ states outside the bed at dx -1 and 3, and f_50479_ at
     * x + 1 for z + 4..z + 5. For cart(2, 61) the bed covers x 2..4, z 61..64 and the wheels sit
     * at x 1 and 5.
     */
    private void cart(int x, int z) {
        for (int dx = 0; dx <= 2; dx++) {
            for (int dz = 0; dz <= 3; dz++) {
                place(x + dx, 1, z + dz, Blocks.f_50399_
                        .m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.TOP));
            }
        }
        for (int dz = 0; dz <= 3; dz++) {
            for (int side : new int[]{0, 2}) {
                place(x + side, 2, z + dz, Blocks.f_50217_
                        .m_49966_().m_61124_(TrapDoorBlock.f_57514_, true)
                        .m_61124_(TrapDoorBlock.f_54117_, side == 0 ? Direction.WEST : Direction.EAST));
            }
        }
        // The end trapdoors are written after the side ones, so at the four bed corners the
        // NORTH/SOUTH facing replaces WEST/EAST.
        for (int dx = 0; dx <= 2; dx++) {
            for (int end : new int[]{0, 3}) {
                place(x + dx, 2, z + end, Blocks.f_50217_
                        .m_49966_().m_61124_(TrapDoorBlock.f_57514_, true)
                        .m_61124_(TrapDoorBlock.f_54117_, end == 0 ? Direction.NORTH : Direction.SOUTH));
            }
        }
        for (int wheelX : new int[]{-1, 3}) {
            for (int wheelZ : new int[]{0, 3}) {
                place(x + wheelX, 1, z + wheelZ, Blocks.f_50623_
                        .m_49966_().m_61124_(GrindstoneBlock.f_54117_, Direction.EAST));
            }
        }
        // f_50618_ at x + 1, z + 1, y 2, inside the trapdoor ring, which never touches that cell.
        place(x + 1, 2, z + 1, Blocks.f_50618_);
        box(x + 1, 1, z + 4, x + 1, 1, z + 5, Blocks.f_50479_);
    }

    /**
     * Finishes the court between the far hall and the raised passage. It builds an inner wall on x
     * 7 with posts, a column at z 98 and a window bay at z 101..103. It adds planting and a small
     * plot with stock along z 99..101, and a covered bay at x -12..-8. It then rewrites the z 106
     * wall and calls coveredMarket. Last, it replaces the hall roof at y 13 over x -6..5, z
     * 96..105 with f_50016_.
     */
    private void exitCourt() {
        box(7, 1, 96, 7, 11, 105, Blocks.f_50745_);
        box(7, 1, 96, 7, 1, 105, Blocks.f_50652_);
        for (int z : new int[]{96, 100, 105}) {
            box(7, 2, z, 7, 12, z, Blocks.f_50000_);
        }
        for (int z = 96; z <= 105; z++) {
            place(6, 7, z, Blocks.f_50403_
                    .m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.TOP));
            place(6, 12, z, Blocks.f_50373_
                    .m_49966_().m_61124_(StairBlock.f_56841_, Direction.EAST));
        }
        for (int y = 2; y <= 11; y++) {
            place(7, y, 98, Blocks.f_50542_);
            place(6, y, 98, Blocks.f_50183_.m_49966_()
                    .m_61124_(BlockStateProperties.f_61368_, true)
                    .m_61124_(BlockStateProperties.f_61370_, true));
        }
        for (int z = 101; z <= 103; z++) {
            for (int y = 7; y <= 9; y++) {
                place(7, y, z, Blocks.f_50147_);
            }
        }
        // f_50542_ on x 8 behind the window bay, replacing the hall's outer wall cells there.
        box(8, 7, 101, 8, 9, 103, Blocks.f_50542_);

        for (int z = 100; z <= 105; z++) {
            place(6, 1, z, Blocks.f_50050_.m_49966_()
                    .m_61124_(LeavesBlock.f_54419_, true));
        }
        for (int x = -5; x <= -2; x++) {
            for (int y = 1; y <= 3; y++) {
                place(x, y, 99, Blocks.f_50132_.m_49966_()
                        .m_61124_(FenceBlock.f_52310_, true).m_61124_(FenceBlock.f_52312_, true));
            }
        }
        for (int x = -5; x <= -3; x++) {
            place(x, 1, 100, Blocks.f_50618_.m_49966_()
                    .m_61124_(BarrelBlock.f_49042_, Direction.SOUTH));
            place(x, 2, 100, Blocks.f_50217_.m_49966_()
                    .m_61124_(TrapDoorBlock.f_57515_, Half.TOP));
        }
        place(-5, 1, 101, Blocks.f_50201_);
        place(-4, 1, 101, Blocks.f_50716_);
        place(-3, 1, 101, Blocks.f_50399_);
        place(-5, 2, 100, Blocks.f_50231_);
        // Three cells at x -2..0 with FarmBlock.f_53243_ and CropBlock.f_52244_ both set to 7.
        // North-facing open trapdoors stand at z 101, south-facing ones at x -1..0 on z 99, and a
        // west-facing one at (1,1,100). With the z 99 row at x -2, every side of the plot is
        // bordered.
        for (int x = -2; x <= 0; x++) {
            place(x, 1, 100, Blocks.f_50093_.m_49966_()
                    .m_61124_(FarmBlock.f_53243_, 7));
            place(x, 2, 100, Blocks.f_50249_.m_49966_()
                    .m_61124_(CropBlock.f_52244_, 7));
            place(x, 1, 101, Blocks.f_50217_.m_49966_()
                    .m_61124_(TrapDoorBlock.f_57514_, true)
                    .m_61124_(TrapDoorBlock.f_54117_, Direction.NORTH));
        }
        for (int x = -1; x <= 0; x++) {
            place(x, 1, 99, Blocks.f_50217_.m_49966_()
                    .m_61124_(TrapDoorBlock.f_57514_, true)
                    .m_61124_(TrapDoorBlock.f_54117_, Direction.SOUTH));
        }
        place(1, 1, 100, Blocks.f_50217_.m_49966_()
                .m_61124_(TrapDoorBlock.f_57514_, true)
                .m_61124_(TrapDoorBlock.f_54117_, Direction.WEST));
        // Posts at x -8, z 99 and 105, y 2..5, on an f_50222_ base, carrying the y 6 cover over x
        // -12..-8.
        for (int z : new int[]{99, 105}) {
            place(-8, 1, z, Blocks.f_50222_);
            box(-8, 2, z, -8, 5, z, Blocks.f_50000_);
        }
        for (int z = 99; z <= 105; z++) {
            for (int x = -12; x <= -8; x++) {
                place(x, 6, z, Blocks.f_50741_);
            }
        }
        place(-10, 5, 101, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        // These two writes put f_50016_ at (-1,3,104) and (1,3,105), replacing the f_50681_ states
        // written there by build and raisedPassage.
        box(-1, 3, 104, -1, 3, 104, Blocks.f_50016_);
        place(1, 3, 105, Blocks.f_50016_);
        // Wall at z = 106 with a two-high opening at x = 0 for the door.
        for (int x = -6; x <= 6; x++) {
            for (int y = 1; y <= 4; y++) {
                // Skipping x 0, y 1..2 keeps the door states from build. Every other cell of x
                // -6..6 is rewritten, including the beams and the x ±2 posts that raisedPassage
                // put on this row.
                if (x == 0 && y <= 2) {
                    continue;
                }
                place(x, y, 106, Blocks.f_50705_);
            }
        }

        coveredMarket();
        box(-6, 13, 96, 5, 13, 105, Blocks.f_50016_);
    }

    /**
     * Adds a stall west of the court on x -16..-13, z 99..105. It clears into the outer wall that
     * raisedPassage built on x -13, closes the back and both ends, roofs the stall at y 6 and
     * lines its front with Z beams at y 5. A panel at x -16, z 101..103, y 2..3 is backed by
     * f_50542_ at x -17 and fronted by open west-facing trapdoors at x -15.
     */
    private void coveredMarket() {
        box(-16, 0, 99, -13, 0, 105, Blocks.f_50470_);
        box(-16, 1, 99, -13, 5, 105, Blocks.f_50016_);
        box(-16, 1, 99, -16, 5, 105, Blocks.f_50741_);
        for (int z : new int[]{99, 105}) {
            box(-16, 1, z, -13, 5, z, Blocks.f_50741_);
            place(-13, 1, z, Blocks.f_50222_);
            box(-13, 2, z, -13, 5, z, Blocks.f_50000_);
        }
        box(-16, 6, 99, -13, 6, 105, Blocks.f_50741_);
        for (int z = 99; z <= 105; z++) {
            beam(-13, 5, z, Direction.Axis.Z);
        }
        for (int z = 101; z <= 103; z++) {
            for (int y = 2; y <= 3; y++) {
                place(-17, y, z, Blocks.f_50542_);
                // (z + y) % 2 alternates the two blocks: z 101, y 2 is odd and gives f_50213_,
                // while z 102, y 2 is even and gives f_50214_.
                place(-16, y, z, (z + y) % 2 == 0
                        ? Blocks.f_50214_ : Blocks.f_50213_);
                place(-15, y, z, Blocks.f_50219_.m_49966_()
                        .m_61124_(TrapDoorBlock.f_57514_, true)
                        .m_61124_(TrapDoorBlock.f_54117_, Direction.WEST));
            }
        }
        // Counter of east-facing BarrelBlock states at x -14 for z 100..104, with open west-facing
        // trapdoors at x -13 that refill the cleared front cells at y 1.
        for (int z = 100; z <= 104; z++) {
            place(-14, 1, z, Blocks.f_50618_.m_49966_()
                    .m_61124_(BarrelBlock.f_49042_, Direction.EAST));
            place(-13, 1, z, Blocks.f_50217_.m_49966_()
                    .m_61124_(TrapDoorBlock.f_57514_, true)
                    .m_61124_(TrapDoorBlock.f_54117_, Direction.WEST));
        }
        // A BellBlock.f_49679_ state facing east at (-14,2,100), and an f_50681_ state at y 4
        // above z 102 with f_50184_ over it at y 5.
        place(-14, 2, 100, Blocks.f_50680_.m_49966_().m_61124_(BellBlock.f_49679_, Direction.EAST));
        place(-14, 4, 102, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        place(-14, 5, 102, Blocks.f_50184_);
    }

    /**
     * Builds one house, mirrored by side (1 toward +x, -1 toward -x), starting frontDistance
     * blocks from x 0. forward counts from the face nearest x 0 (0) to the far face (width), and
     * side2 runs -depth..depth around centerZ. Width is 17 for profile 1 and 15 otherwise, depth
     * is 7, and roof is floor + 10, plus 2 for profile 2. For example, floor 2 with profile 2
     * gives roof 14 and an interior floor at y 3. The shell, windows, ledge, doorway, entry stair,
     * stepped roof and end facades are written in that order.
     */
    private void house(int side, int frontDistance, int centerZ, int floor, int profile) {
        int width = profile == 1 ? 17 : 15;
        int depth = 7;
        int roof = floor + 10 + (profile == 2 ? 2 : 0);
        // Every footprint column gets a foundation from y 0 to floor, a floor layer at floor + 1
        // and a ceiling at floor + 6. The foundation is mottled where floorMod(forward*11 + side2,
        // 9) == 0; for example, forward 1 with side2 -2 gives 9, residue 0. Only perimeter columns
        // (forward 0 or width, or |side2| = depth) go on to walls, beams and posts.
        for (int forward = 0; forward <= width; forward++) {
            for (int side2 = -depth; side2 <= depth; side2++) {
                int x = side * (frontDistance + forward);
                int z = centerZ + side2;
                for (int y = 0; y <= floor; y++) {
                    Block masonry = Math.floorMod(forward * 11 + side2, 9) == 0
                            ? Blocks.f_50079_ : Blocks.f_50652_;
                    place(x, y, z, masonry);
                }
                place(x, floor + 1, z, Blocks.f_50705_);
                place(x, floor + 6, z, Blocks.f_50741_);
                if (forward != 0 && forward != width && Math.abs(side2) != depth) {
                    continue;
                }
                // Walls switch block above floor + 6. Beams at floor + 2, floor + 6 and roof run
                // along z on the two end faces and along x on the long sides.
                for (int y = floor + 2; y <= roof; y++) {
                    place(x, y, z, y > floor + 6
                            ? Blocks.f_50287_ : Blocks.f_50741_);
                }
                for (int y : new int[]{floor + 2, floor + 6, roof}) {
                    beam(x, y, z, forward == 0 || forward == width
                            ? Direction.Axis.Z : Direction.Axis.X);
                }
                boolean front = forward == 0 || forward == width;
                boolean corner = Math.abs(side2) == depth;
                // Posts run from floor + 1 to roof. On the two end faces they stand at the corners
                // and where side2 % 5 == 0 (-5, 0, 5); on the long sides they stand where forward
                // % 5 == 0, e.g. forward 0, 5, 10 and 15 for width 15.
                if ((front && (corner || side2 % 5 == 0)) || (corner && forward % 5 == 0)) {
                    for (int y = floor + 1; y <= roof; y++) {
                        place(x, y, z, Blocks.f_50004_);
                    }
                }
            }
        }

        // Three windows on the near face, centred at centerZ - 5, centerZ and centerZ + 5, each
        // three wide. Each has an upper band from floor + 7 to roof - 1 of f_220859_ turned to X,
        // backed by paperBars one block nearer x 0, plus an f_50681_ state outside at floor + 5.
        for (int cellZ : new int[]{centerZ - 5, centerZ, centerZ + 5}) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int y = floor + 7; y <= roof - 1; y++) {
                    place(side * frontDistance, y, cellZ + dz, Blocks.f_220859_
                            .m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X));
                }
            }
            for (int dz = -1; dz <= 1; dz++) {
                for (int y = floor + 7; y <= roof - 1; y++) {
                    place(side * (frontDistance - 1), y, cellZ + dz, paperBars());
                }
            }
            place(side * (frontDistance - 1), floor + 5, cellZ,
                    Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
            // The centre window gets no lower band and no banner, because the doorway cleared
            // below occupies that part of the face.
            if (cellZ == centerZ) {
                continue;
            }
            // Side windows also get a lower band at floor + 3..floor + 4, and a
            // WallBannerBlock-facing state at floor + 8, two blocks farther along z. It faces west
            // on the +x side and east on the -x side.
            for (int dz = -1; dz <= 1; dz++) {
                for (int y = floor + 3; y <= floor + 4; y++) {
                    place(side * frontDistance, y, cellZ + dz, Blocks.f_220859_
                            .m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X));
                    place(side * (frontDistance - 1), y, cellZ + dz, paperBars());
                }
            }
            place(side * (frontDistance - 1), floor + 8, cellZ + 2,
                    Blocks.f_50392_.m_49966_()
                            .m_61124_(WallBannerBlock.f_57916_, side > 0 ? Direction.WEST : Direction.EAST));
        }

        // A ledge along the full depth at floor + 6, one and two blocks out from the near face,
        // with f_50483_ on the outer block at floor + 7.
        for (int z = -depth; z <= depth; z++) {
            place(side * (frontDistance - 1), floor + 6, centerZ + z, Blocks.f_50403_);
            place(side * (frontDistance - 2), floor + 6, centerZ + z, Blocks.f_50403_);
            place(side * (frontDistance - 2), floor + 7, centerZ + z, Blocks.f_50483_);
        }
        // Doorway: clears centerZ - 1..centerZ + 1 from floor + 2 to floor + 4 in the near face.
        // It runs after the walls and windows, so its cells win.
        for (int z = -1; z <= 1; z++) {
            for (int y = floor + 2; y <= floor + 4; y++) {
                place(side * frontDistance, y, centerZ + z, Blocks.f_50016_);
            }
        }
        // Entry stair. Step s sits at frontDistance - floor - 1 + s, filled to y s, with a stair
        // facing EAST on the +x side and WEST on the -x side at s + 1. The last step (s = floor)
        // lands at frontDistance - 1 with its stair at floor + 1, level with the interior floor;
        // for floor 2 the steps are at frontDistance - 3, - 2 and - 1.
        for (int step = 0; step <= floor; step++) {
            for (int z = -1; z <= 1; z++) {
                int entryX = side * (frontDistance - floor - 1 + step);
                for (int y = 0; y <= step; y++) {
                    place(entryX, y, centerZ + z, Blocks.f_50652_);
                }
                place(entryX, step + 1, centerZ + z, Blocks.f_50194_
                        .m_49966_().m_61124_(StairBlock.f_56841_, side > 0
                                ? Direction.EAST : Direction.WEST));
            }
        }
        // Furnishings at centerZ ± 4: f_50618_ 4 blocks and f_50091_ 6 blocks in from the near
        // face at floor + 2, and an f_50681_ state 3 blocks in at floor + 5.
        for (int z : new int[]{-4, 4}) {
            place(side * (frontDistance + 4), floor + 2, centerZ + z, Blocks.f_50618_);
            place(side * (frontDistance + 6), floor + 2, centerZ + z, Blocks.f_50091_);
            place(side * (frontDistance + 3), floor + 5, centerZ + z,
                    Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        }

        // Stepped roof: each layer shrinks inward, and above the first layer only its rim is placed.
        for (int layer = 0; layer <= 5; layer++) {
            // westEdge and eastEdge shrink by one per layer, from -2 and width + 2. southEdge and
            // northEdge stay at ±(depth + 2) for layers 0 and 1 and then shrink by one per layer.
            // For width 15 and depth 7, layer 5 spans forward 3..12 and side2 -5..5 at y roof + 6.
            int westEdge = -2 + layer;
            int eastEdge = width + 2 - layer;
            int southEdge = -depth - 2 + Math.max(0, layer - 1);
            int northEdge = depth + 2 - Math.max(0, layer - 1);
            for (int forward = westEdge; forward <= eastEdge; forward++) {
                for (int side2 = southEdge; side2 <= northEdge; side2++) {
                    if (layer > 0 && forward > westEdge && forward < eastEdge
                            && side2 > southEdge && side2 < northEdge) {
                        continue;
                    }
                    int x = side * (frontDistance + forward);
                    int z = centerZ + side2;
                    int y = roof + 1 + layer;
                    place(x, y, z, Blocks.f_152589_);
                    // Edge cells are first written as f_152589_, then replaced by an f_152590_
                    // stair, with the forward edges winning at the corners. The facing flips with
                    // side so mirrored houses match: on side 1 the westEdge row faces EAST, and on
                    // side -1 it faces WEST.
                    if (forward == westEdge || forward == eastEdge) {
                        place(x, y, z, Blocks.f_152590_
                                .m_49966_().m_61124_(StairBlock.f_56841_,
                                        (forward == westEdge ? 1 : 0) == (side > 0 ? 1 : 0)
                                                ? Direction.EAST : Direction.WEST));
                    } else if (side2 == southEdge || side2 == northEdge) {
                        place(x, y, z, Blocks.f_152590_
                                .m_49966_().m_61124_(StairBlock.f_56841_,
                                        side2 == southEdge ? Direction.SOUTH : Direction.NORTH));
                    }
                }
            }
        }
        // Rows of f_152591_ at roof + 2 along both outermost z lines, over forward -2..width + 2.
        // Layer 1 sits at roof + 2 with the same southEdge and northEdge, so these rows replace
        // its stair rim along z.
        int roofZ0 = centerZ - depth - 2;
        int roofZ1 = centerZ + depth + 2;
        for (int forward = -2; forward <= width + 2; forward++) {
            for (int z : new int[]{roofZ0, roofZ1}) {
                place(side * (frontDistance + forward), roof + 2, z, Blocks.f_152591_);
            }
        }
        // Ridge at roof + 7, one above the top layer, at forward width / 2 (7 for width 15, 8 for
        // 17), over side2 -4..4.
        for (int side2 = -4; side2 <= 4; side2++) {
            place(side * (frontDistance + width / 2), roof + 7, centerZ + side2, Blocks.f_152591_);
        }

        // Runs last, so the end-facade cells override the wall and beam cells the main loop put on
        // the long sides.
        houseEndFacades(side, frontDistance, centerZ, floor, roof, width, depth);
    }

    /**
     * Fills both long sides of a house (capZ, at side2 = ±depth) above the ceiling, and adds
     * details one block outside them (facadeZ), once for each sign of signedWidth.
     */
    private void houseEndFacades(int side, int frontDistance, int centerZ, int floor, int roof, int width, int depth) {
        // f_50479_ state with FenceBlock.f_52310_ and f_52312_ set, a different pair of flags than
        // paperBars uses.
        BlockState paper = Blocks.f_50479_
                .m_49966_().m_61124_(FenceBlock.f_52310_, true).m_61124_(FenceBlock.f_52312_, true);
        for (int signedWidth : new int[]{-1, 1}) {
            int capZ = centerZ + signedWidth * depth;
            int facadeZ = capZ + signedWidth;
            // Between the end faces, cells from floor + 7 to roof - 1 on capZ become f_50542_
            // except where forward % 5 == 0, which keeps the posts placed there. Every column also
            // gets a top slab outside at floor + 6 and an X beam at roof.
            for (int forward = 1; forward < width; forward++) {
                int x = side * (frontDistance + forward);
                if (forward % 5 != 0) {
                    for (int y = floor + 7; y < roof; y++) {
                        place(x, y, capZ, Blocks.f_50542_);
                    }
                }
                place(x, floor + 6, facadeZ, Blocks.f_50403_
                        .m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.TOP));
                beam(x, roof, capZ, Direction.Axis.X);
            }
            // Windows centred at forward 3, 8 and 13; the loop stops before width - 1 for both
            // widths 15 and 17. Each is three wide: f_220859_ turned to Z on capZ, with the paper
            // state outside from floor + 8 to roof - 1, a beam at floor + 7 and a top slab outside
            // at roof. The last window spans forward 12..14, just short of the post at 15.
            for (int center = 3; center < width - 1; center += 5) {
                for (int forward = center - 1; forward <= center + 1; forward++) {
                    int x = side * (frontDistance + forward);
                    for (int y = floor + 8; y < roof; y++) {
                        place(x, y, capZ, Blocks.f_220859_.m_49966_()
                                .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z));
                        place(x, y, facadeZ, paper);
                    }
                    beam(x, floor + 7, capZ, Direction.Axis.X);
                    place(x, roof, facadeZ, Blocks.f_50403_
                            .m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.TOP));
                }
            }
        }
    }
}
