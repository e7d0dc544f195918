/*
 * Adds fixed decoration to a placement plan keyed by absolute position, using x and z offsets from
 * the party's cell and absolute heights, then fills in the sign placed there. addProps runs in a
 * set order: later entries replace earlier ones, and several steps read what the plan already
 * holds. finish works on the live level and writes text only to a blank sign.
 */
package com.evtenia.twodoors.world;

import java.util.Map;

import com.evtenia.twodoors.Doors;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class Estate {
    private Estate() {}

    public static BlockPos signPosition(Party party) {
        return new BlockPos(party.cellX() - 35, 65, party.cellZ() + 20);
    }

    public static void addProps(Map<BlockPos, BlockState> plan, Party party) {
        // Ground slab with cleared air above it.
        for (int x = -42; x <= -28; x++) for (int z = 14; z <= 42; z++) {
            for (int y = 56; y <= 63; y++) put(plan, party, x, y, z, Blocks.f_50493_.m_49966_());
            put(plan, party, x, 64, z, Blocks.f_50440_.m_49966_());
            for (int y = 65; y <= 79; y++) put(plan, party, x, y, z, Blocks.f_50016_.m_49966_());
        }

        // Small roofed structure.
        for (int x = -40; x <= -38; x++) for (int z = 21; z <= 24; z++) {
            put(plan, party, x, 64, z, Blocks.f_50546_.m_49966_());
            if (x == -40 || x == -38 || z == 24) put(plan, party, x, 65, z,
                    z == 21 ? Blocks.f_50480_.m_49966_() : Blocks.f_50742_.m_49966_());
        }
        for (int z = 20; z <= 25; z++) {
            for (int x = -41; x <= -37; x++) put(plan, party, x, 66, z,
                    Math.abs(x + 39) == 2 ? Blocks.f_50400_.m_49966_() : Blocks.f_50742_.m_49966_());
            put(plan, party, -39, 67, z, Blocks.f_50400_.m_49966_());
        }

        // Border line along the west edge and the far end.
        for (int z = 21; z <= 42; z++) {
            put(plan, party, -42, 65, z, Blocks.f_50132_.m_49966_());
            // Adds a post above the line at z = 21, 28, 35 and 42.
            if (z % 7 == 0) put(plan, party, -42, 66, z, Blocks.f_50681_.m_49966_());
        }
        // The far end is raised one block above the slab and edged by a line along z=43.
        for (int x = -42; x <= -28; x++) for (int z = 43; z <= 46; z++) {
            put(plan, party, x, 64, z, Blocks.f_50493_.m_49966_());
            put(plan, party, x, 65, z, Blocks.f_50440_.m_49966_());
            if (z == 43) put(plan, party, x, 66, z, Blocks.f_50132_.m_49966_());
        }

        // Two trees with roughly round, slightly ragged crowns.
        for (int[] tree : new int[][]{{-39, 48}, {-29, 49}}) {
            int x = tree[0], z = tree[1];
            for (int y = 65; y <= 71; y++) put(plan, party, x, y, z, Blocks.f_49999_.m_49966_());
            for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) for (int y = 68; y <= 74; y++) {
                double radius = y <= 69 ? 2.3 : y <= 71 ? 3.15 : y == 72 ? 2.65 : y == 73 ? 1.8 : 1.15;
                double edge = dx * dx + dz * dz;
                // Skips points outside the layer radius, anything at x=-27 or further east, and,
                // where edge exceeds 4, points whose fixed hash is divisible by 9. For the x=-39
                // tree, dx=3, dz=0, y=70 gives edge 9, within 3.15 squared, and hash 892 mod 9 =
                // 1, so it stays.
                if (edge > radius * radius || x + dx >= -27 || (edge > 4 && Math.floorMod(dx * 7 + dz * 11 + y * 13 + x, 9) == 0)) continue;
                BlockPos at = new BlockPos(party.cellX() + x + dx, y, party.cellZ() + z + dz);
                // Crown blocks never replace trunk blocks already in the plan.
                if (!plan.getOrDefault(at, Blocks.f_50016_.m_49966_()).m_60713_(Blocks.f_49999_))
                    plan.put(at, Blocks.f_50050_.m_49966_().m_61124_(BlockStateProperties.f_61447_, true));
            }
        }

        // Sparse, deterministic ground cover on free spots.
        for (int x = -41; x <= -28; x++) for (int z = 15; z <= 42; z++) {
            if (Math.floorMod(x * 17 + z * 29, 11) != 0) continue;
            // Keeps the 3-by-4 patch around the sign at (-35, 20) free.
            if (x >= -36 && x <= -34 && z >= 18 && z <= 21) continue;
            BlockPos at = new BlockPos(party.cellX() + x, 65, party.cellZ() + z);
            if (plan.getOrDefault(at, Blocks.f_50016_.m_49966_()).m_60795_())
                plan.put(at, Blocks.f_50034_.m_49966_());
        }

        // Blood marks along the east edge.
        for (int z = -14; z <= 18; z += 3) {
            // Eleven marks, z=-14 to 16, alternate between x=-28 and -29 via floorMod, which stays
            // 0 or 1 for negative z. Each sits one above the highest f_50440_ layer between 58 and
            // 66, or above 64 where the plan has none, and only over empty space or ground cover.
            int x = -28 - Math.floorMod(z, 2);
            int ground = 64;
            for (int y = 58; y <= 66; y++) if (plan.getOrDefault(new BlockPos(party.cellX()+x,y,party.cellZ()+z), Blocks.f_50016_.m_49966_()).m_60713_(Blocks.f_50440_)) ground = y;
            BlockPos pos = new BlockPos(party.cellX()+x,ground+1,party.cellZ()+z);
            BlockState old = plan.getOrDefault(pos, Blocks.f_50016_.m_49966_());
            if (old.m_60795_() || old.m_60713_(Blocks.f_50034_)) plan.put(pos, Doors.BLOOD.get().m_49966_());
        }
        for (int z = 14; z <= 21; z += 2) {
            // Marks at z=14, 16, 18 and 20 step from x=-29 to -32 and overwrite whatever the plan
            // holds.
            int x = -29 - (z - 14) / 2;
            put(plan, party, x, 65, z, Doors.BLOOD.get().m_49966_());
        }
        // Written last, so the sign wins over any earlier entry at its spot.
        plan.put(Estate.signPosition(party), Blocks.f_50095_.m_49966_());
    }

    public static void finish(ServerLevel level, Party party) {
        BlockPos pos = Estate.signPosition(party);
        if (!((Object) level.m_7702_(pos) instanceof SignBlockEntity sign)) return;
        // A non-empty first line means the text is already there, so repeated calls change
        // nothing; without a sign block entity the call also returns early.
        if (!sign.m_277142_().m_277138_(0, false).getString().isEmpty()) return;
        SignText text = new SignText().m_276913_(0, Component.m_237113_("BEWARE")).m_276913_(1, Component.m_237113_("OF DOG"));
        // The same text goes to both sides (true and false) before m_7260_ sends the update with
        // flags 3.
        sign.m_276956_(text, true); sign.m_276956_(text, false); sign.m_277031_(true); sign.m_6596_();
        level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
    }

    private static void put(Map<BlockPos, BlockState> plan, Party party, int x, int y, int z, BlockState state) {
        plan.put(new BlockPos(party.cellX() + x, y, party.cellZ() + z), state);
    }
}
