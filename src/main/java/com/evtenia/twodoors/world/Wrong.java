/*
 * Keeps one marker actor per party at a door in the hub while the party is there after the
 * wrong-door scene, and drops an item entity near that door once per party. ensure finds the door,
 * clears blood blocks from the lane before it, and finds, creates or re-anchors the marker; it
 * also removes duplicate markers. tick runs for each actor: it discards markers whose party is
 * missing or no longer active, and pins the rest to the door again. Both methods read Party fields
 * and Journey's party map.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Actor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Wrong {
    public static final String SLOT = "wrong_door_mark";
    public static final String TORCH = "hub.wrong_door.torch";

    /**
     * All three must hold, and doormanPlayer must be false.
     */
    public static boolean active(Party party) {
        return party.stage.equals(Stage.HUB.id) && party.lastScene.equals(Stage.WRONG_DOOR.id) && !party.doormanPlayer;
    }

    public static boolean isMark(Actor actor) { return actor.getSlot().equals(SLOT); }

    /**
     * Checks offset -2 and then +2 at y 65, z cellZ+10, so the -2 side wins if both hold the
     * block; returns null if neither does.
     */
    public static BlockPos door(ServerLevel level, Party party) {
        for (int x : new int[]{-2, 2}) {
            BlockPos at = new BlockPos(party.cellX() + x, 65, party.cellZ() + 10);
            if (level.m_8055_(at).m_60713_(Blocks.f_50672_)) return at;
        }
        return null;
    }

    public static void ensure(ServerLevel level, Party party) {
        if (!active(party) || !level.m_46472_().equals(Stage.HUB.dimension())) return;
        BlockPos door = door(level, party);
        if (door == null || !level.m_46805_(door)) return;
        // Clear blood blocks from the path in front of the door
        for (int z = 6; z <= 9; z++) {
            BlockPos at = new BlockPos(party.cellX() - 2, 65, party.cellZ() + z);
            if (level.m_8055_(at).m_60713_(Doors.BLOOD.get())) level.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
        }
        // The box spans x ±6, y 63–70 and z cellZ to cellZ+12, which covers both door spots; it
        // only matches this party's markers.
        List<Actor> marks = level.m_6443_(Actor.class,
                new AABB(party.cellX() - 6, 63.0, party.cellZ(), party.cellX() + 6, 70.0, party.cellZ() + 12),
                candidate -> party.id.equals(candidate.getParty()) && isMark(candidate));
        // The factory call may yield null, hence the check below.
        Actor mark = marks.isEmpty() ? Doors.SCENE_ENTITY.get().m_20615_(level) : marks.get(0);
        if (mark != null) {
            if (marks.isEmpty()) {
                // Only a fresh marker is configured and tagged with the party id before it is
                // added; an existing one is just re-anchored.
                mark.configure(SLOT, party.id, 1f, 0, 0);
                mark.getPersistentData().m_128359_("twodoors_party", party.id.toString());
                anchor(mark, door, party);
                level.m_7967_(mark);
            } else anchor(mark, door, party);
        }
        // Keep only one mark per party
        for (int i = 1; i < marks.size(); i++) marks.get(i).m_146870_();
        // TORCH is recorded only if the level accepts the entity, so a refused spawn is tried
        // again on the next ensure.
        if (!party.appearances.contains(TORCH)) {
            ItemEntity torch = new ItemEntity(level, door.m_123341_() + 0.15, 65.02, door.m_123343_() - 0.65, new ItemStack(Items.f_42000_));
            torch.m_20256_(Vec3.f_82478_);
            torch.m_32060_();
            torch.m_149678_();
            torch.getPersistentData().m_128359_("twodoors_party", party.id.toString());
            if (level.m_7967_(torch)) { party.appearances.add(TORCH); Journey.get(level.m_7654_()).m_77762_(); }
        }
    }

    private static void anchor(Actor mark, BlockPos door, Party party) {
        // skyTicks is 1 for the +2 door, e.g. door x = cellX+2, and 0 for the -2 door.
        mark.setSkyTicks(door.m_123341_() > party.cellX() ? 1 : 0);
        mark.m_7678_(door.m_123341_() + 0.5, 65.0, door.m_123343_(), 0f, 0f);
        mark.f_20886_ = 0f;
        mark.f_20885_ = 0f;
        mark.f_20884_ = 0f;
        mark.f_20883_ = 0f;
        mark.m_21573_().m_26573_();
        mark.m_20242_(true);
        mark.f_19794_ = true;
        mark.m_20331_(true);
        mark.m_20256_(Vec3.f_82478_);
        mark.f_19789_ = 0f;
    }

    /**
     * Returns false for non-markers so the caller handles them; true means the actor was dealt
     * with here.
     */
    public static boolean tick(Actor actor) {
        if (!isMark(actor)) return false;
        Party party = Journey.get(actor.m_20194_()).parties.get(actor.getParty());
        if (party == null || !active(party)) { actor.m_146870_(); return true; }
        BlockPos door = door((ServerLevel) actor.m_9236_(), party);
        // Re-anchoring every tick holds the marker still; if the door is gone it stays where it
        // was.
        if (door != null) anchor(actor, door, party);
        return true;
    }

    private Wrong() {}
}
