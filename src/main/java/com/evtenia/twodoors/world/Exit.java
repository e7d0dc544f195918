/*
 * Decides when a stage's exit door can be seen and used, and hides or restores the door blocks in
 * the world to match. visible and ready check the party's elapsed ticks and per-stage conditions.
 * To hide a door, sync replaces both halves with a cover block and stores the door states,
 * position and cover in party.hiddenExits under the stage id. Once the door should show again, it
 * puts the stored halves back. That map entry is the only record of a hidden door, so it must
 * persist between calls.
 */
package com.evtenia.twodoors.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class Exit {
	/** Ticks before a timed story room exposes its exit. */
	public static final int DELAY = 1200;

	/**
	 * The stages listed have exits that never wait on DELAY; every other stage is timed.
	 */
	public static boolean timed(Stage stage) {
		return switch (stage) {
			case HUB, ARRIVAL, HIDE_ARENA, THREE_DOORS, INFINITE_HALL, FINAL_VOID, END_ISLAND, CORRIDOR, WRONG_DOOR,
					CLOWN_CORRIDOR, SHADOW_CORRIDOR, FLESH_TUNNEL, WATCHER_PASSAGE, SMILING_CHAMBER, RED_FACE,
					HEAD_COUNTDOWN, GREEN_BABY, STOP_HOUSE, CHASE -> false;
			default -> true;
		};
	}

	/**
	 * The black house defers entirely to House. The chair maze shows its exit early once a rescue
	 * has started or is recorded. Other timed stages wait DELAY (1200) elapsed ticks.
	 */
	public static boolean visible(Party party, Stage stage) {
		if (stage == Stage.BLACK_HOUSE) return House.exitReady(party);
		boolean rescueEntrance = stage == Stage.CHAIR_MAZE
				&& (party.chairRescueElapsed >= 0 || party.appearances.contains("chair_maze.rescued"));
		return !timed(stage) || rescueEntrance || party.elapsed >= DELAY;
	}

	/**
	 * A door must be visible before it counts as ready. The end island's exit is never ready, and
	 * any stage not listed becomes ready after 40 elapsed ticks.
	 */
	public static boolean ready(Party party, Stage stage) {
		if (!visible(party, stage)) return false;
		return switch (stage) {
			case HIDE_ARENA -> Hide.exitReady(Hide.clock(party));
			case INFINITE_HALL -> Hallway.exitReady(party);
			case END_ISLAND -> false;
			case GREEN_BABY -> party.heard.contains("green_departed");
			case STOP_HOUSE -> party.elapsed >= DELAY;
			case CHASE -> true;
			case BLACK_HOUSE -> House.exitReady(party);
			default -> party.elapsed >= 40;
		};
	}

	public static void sync(ServerLevel level, Party party, Stage stage) {
		if (Geometry.building(party, stage)) return;
		CompoundTag saved = party.hiddenExits.get(stage.id);
		// An untimed stage whose door was never hidden needs no work.
		if (saved == null && !timed(stage)) return;
		BlockPos pos = saved == null ? Geometry.exitAnchor(level.m_7654_(), party, stage)
				: BlockPos.m_122022_(saved.m_128454_("Position"));
		if (!level.m_46805_(pos)) return;
		// For the current stage this follows visible. Any other stage shows its door once visited;
		// the chair maze also shows it while the party is in the hub with a rescue pending.
		boolean show = !timed(stage) || (party.stage.equals(stage.id) ? visible(party, stage)
				: party.visited.contains(stage.id) || (stage == Stage.CHAIR_MAZE
						&& party.stage.equals(Stage.HUB.id) && Rescue.pending(party)));
		if (show) {
			// Showing with nothing saved means the door was never hidden, so the world is left as
			// is.
			if (saved == null) return;
			HolderLookup<Block> lookup = level.m_246945_(Registries.f_256747_);
			// Flag 18 combines the client-update and known-shape flags, so neighbours' shapes are
			// not recomputed while the two halves are placed one at a time.
			level.m_7731_(pos, NbtUtils.m_247651_(lookup, saved.m_128469_("Lower")), 18);
			level.m_7731_(pos.m_7494_(), NbtUtils.m_247651_(lookup, saved.m_128469_("Upper")), 18);
			party.hiddenExits.remove(stage.id);
			Journey.get(level.m_7654_()).m_77762_();
			return;
		}
		if (saved == null) {
			BlockState lower = Doors.vanillaState(level.m_8055_(pos));
			if (!(lower.m_60734_() instanceof DoorBlock)) return;
			// Stored as a closed, unpowered lower half, with the upper half derived from it, so a
			// restore always gives a matching shut pair.
			lower = lower.m_61124_(DoorBlock.f_52727_, false).m_61124_(DoorBlock.f_52729_, false)
					.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER);
			saved = new CompoundTag();
			saved.m_128356_("Position", pos.m_121878_());
			saved.m_128365_("Lower", NbtUtils.m_129202_(lower));
			saved.m_128365_("Upper", NbtUtils.m_129202_(lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER)));
			// The cover defaults to this block unless a west, east, north or south neighbour,
			// checked in that order, passes the state test and has no block entity.
			BlockState cover = net.minecraft.world.level.block.Blocks.f_50375_.m_49966_();
			for (BlockPos neighbour : new BlockPos[]{pos.m_122024_(), pos.m_122029_(), pos.m_122012_(), pos.m_122019_()}) {
				BlockState candidate = level.m_8055_(neighbour);
				if (candidate.m_60804_(level, neighbour) && !candidate.m_155947_()) { cover = candidate; break; }
			}
			saved.m_128365_("Cover", NbtUtils.m_129202_(cover));
			party.hiddenExits.put(stage.id, saved);
			Journey.get(level.m_7654_()).m_77762_();
		}
		// Runs on every call and writes only halves that differ, so a replaced or broken door spot
		// is covered again.
		BlockState cover = NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), saved.m_128469_("Cover"));
		for (BlockPos half : new BlockPos[]{pos, pos.m_7494_()})
			if (!level.m_8055_(half).equals(cover)) level.m_7731_(half, cover, 18);
	}

	private Exit(){}
}
