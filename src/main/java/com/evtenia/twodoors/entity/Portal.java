/*
 * Decides which entities may pass through a portal tied to a story party, and reacts after a
 * crossing. Two UUID sets drive the checks, members and travelers, and each update method replaces
 * its set wholesale and reports whether anything changed. canTeleportEntity sends Doorman entities
 * through Prison and Guide and server players through Doors, while any other Player is judged
 * against both sets. m_7380_ and m_7378_ write and read every field under Story-prefixed tag keys.
 */
package com.evtenia.twodoors.entity;

import com.evtenia.twodoors.world.Doors;
import com.evtenia.twodoors.world.Guide;
import com.evtenia.twodoors.world.Prison;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class Portal extends com.evtenia.twodoors.engine.core.portal.Portal {

    /**
     * Members and travelers are kept apart: a non-server player must appear in both sets to pass,
     * so membership alone is not enough.
     */
    private final Set<UUID> members = new HashSet<>();
    private final Set<UUID> travelers = new HashSet<>();
    public UUID partyId;
    public BlockPos doorPos = BlockPos.f_121853_;
    public String sourceStage = "arrival";
    public String targetStage = "corridor";
    public String doorKind = "red_door";

    public Portal(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Copies next into a set first, so duplicates collapse and order is ignored; passing [a, b, a]
     * while {a, b} is stored returns false and leaves the set alone.
     */
    public boolean updateMembers(Collection<UUID> next) {
        Set<UUID> value = new HashSet<>(next);
        if (members.equals(value)) return false;
        members.clear();
        members.addAll(value);
        return true;
    }

    public boolean hasMember(UUID player) { return members.contains(player); }
    public boolean updateTravelers(Collection<UUID> next) {
        Set<UUID> value = new HashSet<>(next);
        if (travelers.equals(value)) return false;
        travelers.clear();
        travelers.addAll(value);
        return true;
    }
    public boolean permitsClientPlayer(UUID player) { return isTeleportable() && hasMember(player) && travelers.contains(player); }

    @Override
    public boolean canTeleportEntity(Entity entity) {
        // For a Doorman, the Prison check runs only while f_46443_ is false, then the base check
        // runs, and Guide is asked only in that same case; with f_46443_ true the base check alone
        // decides.
        if (entity instanceof Doorman doorman) {
            if (!m_9236_().f_46443_ && Prison.performing(doorman)) return false;
            if (!super.canTeleportEntity(entity)) return false;
            return m_9236_().f_46443_ || Guide.allowed(this, doorman);
        }
        // Any entity that is neither a Doorman nor a Player is refused, as is a Player that fails
        // the base check.
        if (!(entity instanceof Player) || !super.canTeleportEntity(entity)) return false;
        return entity instanceof ServerPlayer player
            ? Doors.allowed(this, player)
            : permitsClientPlayer(entity.m_20148_());
    }

    @Override
    public void onEntityTeleportedOnServer(Entity entity) {
        // Guide.prepareFinalActor runs only for the infinite_hall to final_void pair; a Doorman on
        // any other route gets no extra handling here.
        if (entity instanceof Doorman doorman && sourceStage.equals("infinite_hall") && targetStage.equals("final_void")) Guide.prepareFinalActor(doorman);
        if (entity instanceof ServerPlayer player) Doors.crossed(this, player);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (partyId != null) tag.m_128362_("StoryParty", partyId);
        tag.m_128356_("StoryDoor", doorPos.m_121878_());
        tag.m_128359_("StorySource", sourceStage);
        tag.m_128359_("StoryTarget", targetStage);
        tag.m_128359_("StoryKind", doorKind);
        ListTag players = new ListTag();
        // Sorting makes the list order repeatable, because HashSet iteration order is not.
        members.stream().sorted().forEach(id -> players.add(StringTag.m_129297_(id.toString())));
        tag.m_128365_("StoryMembers", players);
        ListTag permitted = new ListTag();
        travelers.stream().sorted().forEach(id -> permitted.add(StringTag.m_129297_(id.toString())));
        tag.m_128365_("StoryTravelers", permitted);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing StoryParty key sets partyId to null rather than keeping the earlier value.
        partyId = tag.m_128403_("StoryParty") ? tag.m_128342_("StoryParty") : null;
        doorPos = BlockPos.m_122022_(tag.m_128454_("StoryDoor"));
        sourceStage = tag.m_128461_("StorySource");
        targetStage = tag.m_128461_("StoryTarget");
        doorKind = tag.m_128461_("StoryKind");
        members.clear();
        // Type 8 is the string tag id. Clearing first makes the read replace the set, and an entry
        // that is not a valid UUID is skipped instead of failing the whole read.
        ListTag players = tag.m_128437_("StoryMembers", 8);
        for (int i = 0; i < players.size(); i++) {
            try { members.add(UUID.fromString(players.m_128778_(i))); } catch (IllegalArgumentException ignored) {}
        }
        travelers.clear();
        ListTag permitted = tag.m_128437_("StoryTravelers", 8);
        for (int i = 0; i < permitted.size(); i++) {
            try { travelers.add(UUID.fromString(permitted.m_128778_(i))); } catch (IllegalArgumentException ignored) {}
        }
    }
}
