/*
 * Rotates a single set of Overworld entrance doors among eligible players and records every block
 * it changes so the changes can be undone. Each tick first retries deferred restores and retires
 * expired entries; when the next rotation is due, it picks a random eligible player, finds a site,
 * retires every current entrance and places a new one. place stores the before and after states of
 * each edited position. retire and restore put a block back only while it still matches what was
 * placed. Restores at footing blocks are deferred while a living entity stands there.
 */
package com.evtenia.twodoors.world;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;

/**
 * Rotates the Overworld entrance doors among eligible players and restores the blocks that
 * each placed entrance replaced.
 */
public final class Cycle {
    public static final long INTERVAL = 6_000L;

    public static boolean eligible(ServerPlayer player) {
        // A player is eligible when in the Overworld, alive, not a spectator and not finished. A
        // player in a party is excluded only when its outro has started and its stage is the final
        // void.
        if (!player.m_9236_().m_46472_().equals(Level.f_46428_)
                || !player.m_6084_()
                || player.m_5833_()
                || Cleanup.hasFinished(player)) {
            return false;
        }
        Party party = Sessions.party(player);
        return party == null
                || party.outroStarted <= 0L
                || !party.stage.equals(Stage.FINAL_VOID.id);
    }

    public static Direction facing(CompoundTag entry) {
        // Entries without a Facing key resolve to SOUTH.
        return entry.m_128441_("Facing")
                ? Direction.m_122407_(entry.m_128451_("Facing"))
                : Direction.SOUTH;
    }

    public static List<BlockPos> doors(CompoundTag entry) {
        BlockPos center = BlockPos.m_122022_(entry.m_128454_("Center"));
        // The two doors sit at offsets -3 and +3 from the stored center, in that order; place
        // relies on this order to choose each door's block.
        return List.of(
                Entrance.offset(center, facing(entry), -3, 0, 0),
                Entrance.offset(center, facing(entry), 3, 0, 0));
    }

    public static Party partyAt(ServerLevel level, BlockPos raw) {
        if (!level.m_46472_().equals(Level.f_46428_)) {
            return null;
        }
        // Both the lower door block and the block above it count as a match. The first matching
        // entry decides the party; outside the Overworld, or when nothing matches, the result is
        // null.
        for (var entry : Doors.Entrances.get(level.m_7654_()).entries.entrySet()) {
            for (BlockPos door : doors(entry.getValue())) {
                if (door.equals(raw) || door.m_7494_().equals(raw)) {
                    return Journey.get(level.m_7654_()).parties.get(entry.getKey());
                }
            }
        }
        return null;
    }

    public static void tick(MinecraftServer server, List<ServerPlayer> online, long now) {
        var entrances = Doors.Entrances.get(server);
        ServerLevel level = server.m_129783_();
        boolean dirty = false;

        // Retry restores that were deferred earlier.
        var pending = new ArrayList<CompoundTag>();
        for (var record : entrances.restores) {
            // restore returns false only when it defers, so those records are kept for the next
            // tick.
            if (!restore(level, record, true)) {
                pending.add(record);
            }
        }
        // A size change means at least one record finished, so the list is rebuilt from the
        // still-pending ones.
        if (pending.size() != entrances.restores.size()) {
            entrances.restores.clear();
            entrances.restores.addAll(pending);
            dirty = true;
        }

        // Retire expired entrances.
        for (var row : new ArrayList<>(entrances.entries.entrySet())) {
            CompoundTag entry = row.getValue();
            if (!entry.m_128441_("Expires")) {
                // An entry without an expiry is retired and the next rotation becomes due at once.
                retire(server, row.getKey());
                entrances.nextRotation = 0L;
                dirty = true;
            } else if (now >= entry.m_128454_("Expires")) {
                retire(server, row.getKey());
                dirty = true;
            }
        }
        // Saved data is marked dirty once for all of the steps above.
        if (dirty) {
            entrances.m_77762_();
        }
        // A nextRotation of 0 makes the rotation due at once.
        if (now < entrances.nextRotation) {
            return;
        }

        var candidates = new ArrayList<ServerPlayer>(online.stream().filter(Cycle::eligible).toList());
        if (candidates.isEmpty()) {
            return;
        }
        while (!candidates.isEmpty()) {
            // Candidates are drawn at random without replacement, so each player is tried at most
            // once per tick.
            ServerPlayer player = candidates.remove(
                    level.f_46441_.m_188503_(candidates.size()));
            var site = Start.firstDoors(level);
            if (site == null) {
                site = Entrance.find(level, player.m_20183_(), player.m_6350_());
            }
            if (site == null) {
                continue;
            }
            // Every live entrance is retired before the new one is placed, so only one entrance
            // exists after a rotation.
            for (UUID party : new ArrayList<>(entrances.entries.keySet())) {
                retire(server, party);
            }
            Party party = Sessions.startEntrance(player);
            place(server, party, site, now);
            return;
        }

        // No site was found for any candidate; retry soon.
        entrances.nextRotation = now + 100L;
        entrances.m_77762_();
    }

    public static void place(
            MinecraftServer server,
            Party party,
            Entrance.Site site,
            long now) {
        ServerLevel level = server.m_129783_();
        var entrances = Doors.Entrances.get(server);
        // Retiring an existing entry first restores its blocks before the new before-states are
        // captured.
        if (entrances.entries.containsKey(party.id)) {
            retire(server, party.id);
        }

        var entry = new CompoundTag();
        entry.m_128356_("Center", site.center().m_121878_());
        entry.m_128379_("Landing", site.landing());
        entry.m_128405_("Facing", site.forward().m_122416_());
        entry.m_128356_("Expires", now + INTERVAL);
        Start.placed(level, site);

        // The map keeps insertion order and holds each position once. With a landing it captures 9
        // by 5 = 45 positions one level below the center, plus the four door blocks.
        var edits = new LinkedHashMap<BlockPos, BlockState>();
        if (site.landing()) {
            for (int column = -4; column <= 4; column++) {
                for (int row = -2; row <= 2; row++) {
                    BlockPos position = Entrance.offset(
                            site.center(), site.forward(), column, -1, row);
                    edits.put(position, level.m_8055_(position));
                }
            }
        }
        for (var door : doors(entry)) {
            edits.put(door, level.m_8055_(door));
            edits.put(door.m_7494_(), level.m_8055_(door.m_7494_()));
        }
        // prepare runs only after every before-state is captured, so the recorded states predate
        // its changes.
        Entrance.prepare(level, site);

        int doorIndex = 0;
        for (var door : doors(entry)) {
            // The first door from doors() gets f_220853_ and the second gets f_50672_; both face
            // the site's forward direction.
            BlockState state = (doorIndex++ == 0 ? Blocks.f_220853_ : Blocks.f_50672_).m_49966_()
                    .m_61124_(DoorBlock.f_52726_, site.forward());
            level.m_7731_(door, state.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), 18);
            level.m_7731_(door.m_7494_(), state.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 18);
        }

        var changed = new ListTag();
        edits.forEach((position, before) -> {
            BlockState after = level.m_8055_(position);
            // Only positions that actually changed are recorded. Footing is true for positions
            // below the center's height, which are the landing layer.
            if (!after.equals(before)) {
                var record = new CompoundTag();
                record.m_128356_("Pos", position.m_121878_());
                record.m_128365_("Before", NbtUtils.m_129202_(before));
                record.m_128365_("Placed", NbtUtils.m_129202_(after));
                record.m_128379_("Footing", position.m_123342_() < site.center().m_123342_());
                changed.add(record);
            }
        });
        entry.m_128365_("Blocks", changed);
        entrances.entries.put(party.id, entry);
        // The next rotation matches the entry's own expiry, INTERVAL ticks from now.
        entrances.nextRotation = now + INTERVAL;
        entrances.m_77762_();
        Doors.refreshManagedDoors(server);
    }

    public static void retire(MinecraftServer server, UUID party) {
        var entrances = Doors.Entrances.get(server);
        // The entry is removed before any cleanup, so a repeated call for the same party returns
        // early.
        CompoundTag entry = entrances.entries.remove(party);
        if (entry == null) {
            return;
        }
        ServerLevel level = server.m_129783_();
        for (var portal : Doors.portalSnapshot(level)) {
            // Only this party's arrival-stage portals are discarded; its other portals stay.
            if (party.equals(portal.partyId) && portal.sourceStage.equals(Stage.ARRIVAL.id)) {
                // Remove the retired party's arrival portals.
                portal.m_146870_();
            }
        }
        if (entry.m_128441_("Blocks")) {
            for (Tag value : entry.m_128437_("Blocks", 10)) {
                var record = (CompoundTag) value;
                // Records that restore defers are copied into the restore list, and tick retries
                // them.
                if (!restore(level, record, true)) {
                    entrances.restores.add(record.m_6426_());
                }
            }
        } else {
            // Entries without a Blocks list are cleared more simply: any door block at either door
            // position, or the block above it, becomes air.
            for (BlockPos center : doors(entry)) {
                for (BlockPos door : List.of(center, center.m_7494_())) {
                    if (level.m_8055_(door).m_60734_() instanceof DoorBlock) {
                        level.m_7731_(door, Blocks.f_50016_.m_49966_(), 18);
                    }
                }
            }
        }
        entrances.m_77762_();
        Doors.refreshManagedDoors(server);
    }

    /**
     * Returns true when the record is finished, whether restored or abandoned, and false only when
     * the restore is deferred.
     */
    private static boolean restore(ServerLevel level, CompoundTag record, boolean protectFooting) {
        BlockPos position = BlockPos.m_122022_(record.m_128454_("Pos"));
        BlockState current = level.m_8055_(position);
        BlockState placed = NbtUtils.m_247651_(
                level.m_246945_(Registries.f_256747_),
                record.m_128469_("Placed"));
        if (current.m_60734_() != placed.m_60734_()) {
            return true; // The block was replaced since; leave it.
        }
        // Doors are compared without their changeable state; a block entity prevents the restore.
        if (current.m_61138_(DoorBlock.f_52727_)) {
            // Only a block that has this door property takes the placed state's values for the two
            // properties, so those two never cause a mismatch.
            current = current.m_61124_(
                            DoorBlock.f_52727_,
                            placed.m_61143_(DoorBlock.f_52727_))
                    .m_61124_(
                            DoorBlock.f_52729_,
                            placed.m_61143_(DoorBlock.f_52729_));
        }
        // A differing state or a block entity abandons the record for good, because true removes
        // it from the retry list.
        if (!current.equals(placed) || level.m_7702_(position) != null) {
            return true;
        }
        // A footing block is held back while any living entity overlaps the block or the three
        // blocks above it, so the ground is not replaced under that entity.
        if (protectFooting
                && record.m_128471_("Footing")
                && !level.m_45976_(
                                LivingEntity.class,
                                new AABB(position).m_82363_(0, 3, 0))
                        .isEmpty()) {
            return false;
        }
        level.m_7731_(
                position,
                NbtUtils.m_247651_(
                        level.m_246945_(Registries.f_256747_),
                        record.m_128469_("Before")),
                18);
        return true;
    }

    private Cycle() {}
}
