/*
 * Keeps a board of waxed signs and blocks over the first still-locked hub door while active holds,
 * and takes it down otherwise. sync drives it: it clears old tagged block displays, restores a
 * recorded board whose door is gone or has moved, records what the pieces will replace the first
 * time, then places any piece not already in place. The record lives in party.boardedLobby as an
 * Anchor plus one row per piece, and restore runs only when every recorded position is loaded, so
 * an unloaded area leaves the board recorded for a later call. present checks the finished board,
 * and loaded stops old tagged displays from joining a server level.
 */
package com.evtenia.twodoors.world;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Boards up the still-locked hub door after the Eastern Town stage with waxed signs and
 * blocks, recording the replaced blocks so they can be restored when the board is no longer
 * wanted.
 */
@Mod.EventBusSubscriber(modid = "twodoors")
public final class Boards {
    /**
     * Persistent data key on old block displays; sync compares its value with the party id.
     */
    private static final String OLD_DISPLAY_OWNER = "twodoors_" + "boarded_door";

    /**
     * Passed on every block change this class makes, for placing and restoring alike.
     */
    private static final int FLAGS = 18;
    /**
     * Offsets are relative to the anchor, the lowest door position found by anchor.
     */
    private record Piece(int x, int y, int z, BlockState state) {}

    private static final BlockState SIGN = net.minecraft.world.level.block.Blocks.f_50158_.m_49966_()
            .m_61124_(WallSignBlock.f_58064_, Direction.NORTH);
    /**
     * Four north-facing signs one block toward negative z, at heights 0 and 1, and three f_50652_
     * blocks in the door plane at (-1,1), (-1,2) and (0,2), beside and above the door.
     */
    private static final List<Piece> PIECES = List.of(
            new Piece(-1, 0, -1, SIGN), new Piece(0, 0, -1, SIGN),
            new Piece(0, 1, -1, SIGN), new Piece(1, 1, -1, SIGN),
            new Piece(-1, 2, 0, net.minecraft.world.level.block.Blocks.f_50652_.m_49966_()),
            new Piece(0, 2, 0, net.minecraft.world.level.block.Blocks.f_50652_.m_49966_()),
            new Piece(-1, 1, 0, net.minecraft.world.level.block.Blocks.f_50652_.m_49966_()));

    /**
     * Requires the hub stage, an unfinished party, no doorman player, no door targets, and Eastern
     * Town as the previous stage.
     */
    public static boolean active(Party party) {
        return party.stage.equals(Stage.HUB.id) && !party.finished && !party.doormanPlayer && party.doorTargets.isEmpty()
                && Staging.previous(party) == Stage.EASTERN_TOWN;
    }

    /**
     * Scans the door columns at y 65 and z cellZ + 10 in the order doorXs gives, skipping unloaded
     * positions, and returns the first holding a DoorBlock with a semantic kind whose story door
     * is still locked for the hub; null when inactive or when none qualifies.
     */
    private static BlockPos anchor(ServerLevel level, Party party) {
        if (!active(party)) return null;
        for (int x : Outdoors.doorXs(party)) {
            BlockPos pos = new BlockPos(party.cellX() + x, 65, party.cellZ() + 10);
            if (!level.m_46805_(pos)) continue;
            var state = level.m_8055_(pos);
            var kind = Doors.semantic(state.m_60734_());
            if (state.m_60734_() instanceof DoorBlock && kind != null
                    && !Sessions.storyDoorUnlocked(party, kind, Stage.HUB)) return pos;
        }
        return null;
    }

    public static void sync(ServerLevel level, Party party) {
        // Remove leftover block displays tagged with the old board owner.
        for (var display : level.m_6443_(Display.BlockDisplay.class,
                new AABB(party.cellX() - 12, 64.0, party.cellZ() + 6,
                        party.cellX() + 12, 70.0, party.cellZ() + 13),
                display -> party.id.toString().equals(display.getPersistentData().m_128461_(OLD_DISPLAY_OWNER)))) {
            display.m_146870_();
        }
        // While the hub is being built nothing is placed or restored, and any record stays
        // untouched.
        if (Geometry.building(party, Stage.HUB)) return;

        BlockPos at = anchor(level, party);
        // A recorded board comes down when there is no anchor or its stored Anchor differs from
        // the current one; if restore cannot run because a position is unloaded, sync stops so the
        // old record is not written over.
        if (!party.boardedLobby.m_128456_() && (at == null
                || party.boardedLobby.m_128454_("Anchor") != at.m_121878_())
                && !restore(level, party)) return;
        // Every piece position must be loaded before any is recorded or placed, so a partial board
        // is never written.
        if (at == null || PIECES.stream().anyMatch(piece -> !level.m_46805_(at.m_7918_(piece.x, piece.y, piece.z)))) return;

        // Rows are written only when nothing is recorded, so later calls keep the original Before
        // states instead of capturing the board's own pieces.
        if (party.boardedLobby.m_128456_()) {
            var rows = new ListTag();
            for (var piece : PIECES) {
                var pos = at.m_7918_(piece.x, piece.y, piece.z);
                var row = new CompoundTag();
                row.m_128356_("Pos", pos.m_121878_());
                row.m_128365_("Before", NbtUtils.m_129202_(level.m_8055_(pos)));
                row.m_128365_("Placed", NbtUtils.m_129202_(piece.state));
                var entity = level.m_7702_(pos);
                // Saved so restore can load the old block entity data back.
                if (entity != null) row.m_128365_("BlockEntity", entity.m_187480_());
                rows.add(row);
            }
            party.boardedLobby.m_128356_("Anchor", at.m_121878_());
            party.boardedLobby.m_128365_("Blocks", rows);
            Journey.get(level.m_7654_()).m_77762_();
        }

        // Pieces that already match are left alone, so repeated calls only repair pieces that were
        // broken or replaced.
        for (var piece : PIECES) {
            BlockPos pos = at.m_7918_(piece.x, piece.y, piece.z);
            if (!level.m_8055_(pos).equals(piece.state)) level.m_7731_(pos, piece.state, FLAGS);
            // Wax the sign so it can't be edited, and send the change to clients.
            if (level.m_7702_(pos) instanceof SignBlockEntity sign && !sign.m_277118_()) {
                sign.m_277031_(true);
                sign.m_6596_();
                level.m_7260_(pos, piece.state, piece.state, 2);
            }
        }
    }

    /**
     * Returns false without changing anything if any recorded position is unloaded. Otherwise
     * reverts each position still holding its Placed state to its Before state, reloads saved
     * block entity data where an entity now exists, then clears the record and returns true even
     * when some positions were skipped.
     */
    private static boolean restore(ServerLevel level, Party party) {
        var rows = party.boardedLobby.m_128437_("Blocks", 10);
        for (var value : rows) { // Only restore when every recorded position is loaded.
            if (!level.m_46805_(BlockPos.m_122022_(((CompoundTag) value).m_128454_("Pos")))) return false;
        }
        var lookup = level.m_246945_(Registries.f_256747_);
        for (var value : rows) {
            var row = (CompoundTag) value;
            var pos = BlockPos.m_122022_(row.m_128454_("Pos"));
            // Leave blocks that were changed since the board was placed.
            if (!level.m_8055_(pos).equals(NbtUtils.m_247651_(lookup, row.m_128469_("Placed")))) continue;
            level.m_7731_(pos, NbtUtils.m_247651_(lookup, row.m_128469_("Before")), FLAGS);
            BlockEntity entity = level.m_7702_(pos);
            if (entity != null && row.m_128441_("BlockEntity")) {
                entity.m_142466_(row.m_128469_("BlockEntity"));
                entity.m_6596_();
            }
        }
        party.boardedLobby = new CompoundTag();
        Journey.get(level.m_7654_()).m_77762_();
        return true;
    }

    /**
     * True only when the anchor exists, every piece state matches, and each sign piece has a waxed
     * sign entity with every line empty on both sides.
     */
    public static boolean present(ServerLevel level, Party party) {
        BlockPos at = anchor(level, party);
        if (at == null) return false;
        for (var piece : PIECES) {
            BlockPos pos = at.m_7918_(piece.x, piece.y, piece.z);
            if (!level.m_8055_(pos).equals(piece.state)) return false;
            if (piece.state.m_60713_(net.minecraft.world.level.block.Blocks.f_50158_)) {
                if (!(level.m_7702_(pos) instanceof SignBlockEntity sign) || !sign.m_277118_()) return false;
                for (boolean front : new boolean[] {true, false}) {
                    for (var line : sign.m_277157_(front).m_276945_(false)) {
                        if (!line.getString().isEmpty()) return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Cancels any block display joining a server level with the old owner key, whatever party it
     * names, so displays outside sync's search box are kept out as well.
     */
    @SubscribeEvent
    public static void loaded(net.minecraftforge.event.entity.EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel
                && event.getEntity() instanceof Display.BlockDisplay display
                && display.getPersistentData().m_128441_(OLD_DISPLAY_OWNER)) event.setCanceled(true);
    }

    private Boards() {}
}
