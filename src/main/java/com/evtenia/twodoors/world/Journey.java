/*
 * Stores every party's story progress, plus several per-player tags keyed by UUID, as one
 * saved-data record. get fetches or creates the record, load rebuilds Party objects from NBT while
 * normalising missing or outdated values, and m_7176_ writes them back under the same keys. The
 * parties map is the shared state: forMember searches it, and both load and save walk it in
 * insertion order. Saves carry StoryRouteVersion 2, which load reads to decide whether completed
 * counts still need migrating.
 */
package com.evtenia.twodoors.world;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved progress of every party and per-player stored positions. */
public class Journey extends SavedData {
    /**
     * Keyed by party id; the LinkedHashMap keeps insertion order, so saved order and forMember's
     * search order follow the order in which parties were added.
     */
    public final Map<UUID, Party> parties = new LinkedHashMap<>();
    /**
     * The four per-player maps hold raw CompoundTags, saved with the UUID string as key and
     * dropped on load if that key is not a valid UUID.
     */
    public final Map<UUID, CompoundTag> returns = new HashMap<>();
    public final Map<UUID, CompoundTag> previews = new HashMap<>();
    public final Map<UUID, CompoundTag> rewinds = new HashMap<>();
    public final Map<UUID, CompoundTag> memberPositions = new HashMap<>();
    /**
     * Persisted as NextCell; load restores it before any party is read.
     */
    public int nextCell;

    /**
     * Uses load when stored data exists under "twodoors_journeys" and the no-argument constructor
     * otherwise.
     */
    public static Journey get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(Journey::load, Journey::new, "twodoors_journeys");
    }

    /**
     * Linear scan; if a player appears in several parties, the first in insertion order wins.
     * Returns null when the player is in none.
     */
    public Party forMember(UUID player) {
        return parties.values().stream().filter(party -> party.members.contains(player)).findFirst().orElse(null);
    }

    /**
     * Rebuilds each party field by field. Absent optional values become sentinels: -1 for the
     * timers and frames tested with m_128441_, null for the actor UUIDs, and "hub" for
     * RewindReturnStage.
     */
    public static Journey load(CompoundTag tag) {
        var data = new Journey();
        data.nextCell = tag.m_128451_("NextCell");
        for (Tag raw : tag.m_128437_("Parties", 10)) {
            var saved = (CompoundTag) raw;
            var party = new Party(saved.m_128342_("Id"), saved.m_128451_("Cell"));
            // Negative saved counts are clamped to 0.
            party.completed = Math.max(0, saved.m_128451_("Completed"));
            // Passing the stored id through Stage.byId stores that stage's own id rather than the
            // raw string.
            party.stage = Stage.byId(saved.m_128461_("Stage")).id;
            party.lastScene = saved.m_128461_("LastScene");
            party.elapsed = saved.m_128454_("Elapsed");
            party.exitUnlocked = saved.m_128471_("Unlocked");
            party.scans = saved.m_128451_("Scans");
            party.sideTrip = saved.m_128471_("SideTrip");
            party.finished = saved.m_128471_("Finished");
            party.tutorialRestart = saved.m_128471_("TutorialRestart");
            party.failures = saved.m_128451_("Failures");
            party.doormanPlayer = saved.m_128471_("DoormanPlayer");
            party.npcTurn = saved.m_128471_("NpcTurn");
            party.npcChoiceReady = saved.m_128471_("NpcChoiceReady");
            party.doormanCaptured = saved.m_128471_("DoormanCaptured");
            party.humanTurn = saved.m_128451_("HumanTurn");
            // -1 marks the value as absent; m_7176_ always writes this key, so -1 also round-trips
            // unchanged.
            party.chairRescueElapsed = saved.m_128441_("ChairRescueElapsed")
                    ? saved.m_128454_("ChairRescueElapsed") : -1;
            party.rescueReturnDelay = Math.max(0, saved.m_128454_("RescueReturnDelay"));
            party.iceCaptureFrame = saved.m_128441_("IceCaptureFrame")
                    ? saved.m_128451_("IceCaptureFrame") : -1;
            party.iceCaptureDoorX = saved.m_128451_("IceCaptureDoorX");
            party.iceCaptureActor = saved.m_128403_("IceCaptureActor")
                    ? saved.m_128342_("IceCaptureActor") : null;
            party.chairRescueFrame = saved.m_128441_("ChairRescueFrame")
                    ? saved.m_128451_("ChairRescueFrame") : -1;
            // Unlike the UUID lists below, these entries are kept as plain strings with no
            // parsing.
            for (Tag name : saved.m_128437_("ChairRescueAppearances", 8))
                party.chairRescueAppearances.add(name.m_7916_());
            party.rewindExpires = saved.m_128454_("RewindExpires");
            party.rewindReturnAt = saved.m_128454_("RewindReturnAt");
            party.rewindPending = saved.m_128471_("RewindPending");
            party.rewindWillFail = saved.m_128471_("RewindWillFail");
            party.rewindDoor = saved.m_128461_("RewindDoor");
            CompoundTag choices = saved.m_128469_("DoorChoices");
            for (String door : choices.m_128431_()) party.doorChoices.put(door, choices.m_128461_(door));
            CompoundTag exits = saved.m_128469_("HiddenExits");
            for (String key : exits.m_128431_())
                party.hiddenExits.put(key, exits.m_128469_(key).m_6426_());
            party.boardedLobby = saved.m_128469_("BoardedLobby").m_6426_();
            party.skySequenceStarted = saved.m_128454_("SkySequenceStarted");
            party.hideSequenceStarted = saved.m_128441_("HideSequenceStarted")
                    ? saved.m_128454_("HideSequenceStarted") : -1;
            party.greenBabyActor = saved.m_128403_("GreenBabyActor") ? saved.m_128342_("GreenBabyActor") : null;
            party.greenGrowthStarted = saved.m_128441_("GreenGrowthStarted")
                    ? saved.m_128454_("GreenGrowthStarted") : -1;
            party.redFaceStarted = saved.m_128441_("RedFaceStarted")
                    ? saved.m_128454_("RedFaceStarted") : -1;
            party.smilingFaceStarted = saved.m_128441_("SmilingFaceStarted")
                    ? saved.m_128454_("SmilingFaceStarted") : -1;
            party.singleDoorDepartureAt = saved.m_128441_("SingleDoorDepartureAt")
                    ? saved.m_128454_("SingleDoorDepartureAt") : -1;
            party.dogActor = saved.m_128403_("DogActor") ? saved.m_128342_("DogActor") : null;
            party.rewindReturnStage = saved.m_128441_("RewindReturnStage")
                    ? saved.m_128461_("RewindReturnStage") : "hub";
            party.rewindReturnLastScene = saved.m_128461_("RewindReturnLastScene");
            party.rewindReturnCompleted = saved.m_128451_("RewindReturnCompleted");
            party.rewindReturnSideTrip = saved.m_128471_("RewindReturnSideTrip");
            party.outroStarted = saved.m_128454_("OutroStarted");
            party.outroX = saved.m_128459_("OutroX");
            party.outroY = saved.m_128459_("OutroY");
            party.outroZ = saved.m_128459_("OutroZ");
            party.cooldownUntil = saved.m_128454_("CooldownUntil");
            party.dialogueAfter = saved.m_128461_("DialogueAfter");
            party.dialogueIndex = saved.m_128451_("DialogueIndex");
            party.dialogueRemaining = saved.m_128451_("DialogueRemaining");
            party.dialogueVoiceRemaining = saved.m_128451_("DialogueVoiceRemaining");
            party.dialogueLineId = saved.m_128461_("DialogueLineId");
            party.dialogueRevision = saved.m_128451_("DialogueRevision");
            party.dialogueTimelineTicks = saved.m_128441_("DialogueTimelineTicks")
                    ? saved.m_128451_("DialogueTimelineTicks") : -1;
            CompoundTag revisions = saved.m_128469_("MapRevisions");
            for (String sceneId : revisions.m_128431_())
                party.mapRevisions.put(sceneId, revisions.m_128461_(sceneId));
            // Entries that fail UUID.fromString are dropped without error, so a corrupt member
            // list loads with fewer members.
            for (Tag player : saved.m_128437_("Members", 8)) {
                try { party.members.add(UUID.fromString(player.m_7916_())); } catch (IllegalArgumentException ignored) {}
            }
            for (Tag player : saved.m_128437_("WaitingInLobby", 8)) {
                try { party.waitingInLobby.add(UUID.fromString(player.m_7916_())); } catch (IllegalArgumentException ignored) {}
            }
            for (Tag player : saved.m_128437_("PendingLobbyReturns", 8)) {
                try { party.pendingLobbyReturns.add(UUID.fromString(player.m_7916_())); } catch (IllegalArgumentException ignored) {}
            }
            for (Tag stage : saved.m_128437_("Built", 8)) party.built.add(stage.m_7916_());
            for (Tag stage : saved.m_128437_("Cleared", 8)) party.cleared.add(stage.m_7916_());
            for (Tag cue : saved.m_128437_("Heard", 8)) party.heard.add(cue.m_7916_());
            for (Tag stage : saved.m_128437_("Visited", 8)) party.visited.add(stage.m_7916_());
            for (Tag actor : saved.m_128437_("Appearances", 8)) party.appearances.add(actor.m_7916_());
            CompoundTag targets = saved.m_128469_("DoorTargets");
            for (String door : targets.m_128431_()) party.doorTargets.put(door, targets.m_128461_(door));
            // StoryRouteVersion is read from the root tag, so every party in one save is migrated
            // or none is; completed and rewindReturnCompleted are migrated together so they stay
            // on the same numbering.
            if (tag.m_128451_("StoryRouteVersion") < 2) {
                party.completed = Stage.migrateLegacyCompleted(party.completed);
                party.rewindReturnCompleted = Stage.migrateLegacyCompleted(party.rewindReturnCompleted);
            }
            // Finished final-void saves still counted at the final void's story index are marked fully complete.
            if (party.finished && !party.sideTrip && party.stage.equals(Stage.FINAL_VOID.id) && party.outroStarted > 0
                    && party.completed == Stage.storyIndex(Stage.FINAL_VOID)
                    && party.heard.contains("outro:impact") && party.heard.contains(Stage.FINAL_VOID.id)) {
                party.completed = Stage.storyStages().size();
                party.lastScene = Stage.FINAL_VOID.id;
                party.cleared.add(Stage.FINAL_VOID.id);
                // This repair is the only branch of load that calls m_77762_ on the new data.
                data.m_77762_();
            }
            // Night Vision is never kept as a door target.
            party.doorTargets.values().removeIf(target -> target.equals(Stage.NIGHT_VISION.id));
            // A duplicate Id replaces the earlier party in the map.
            data.parties.put(party.id, party);
        }
        // Returns is read inline, while the other three per-player maps go through readOrigins
        // with the same drop-on-bad-key rule.
        CompoundTag saved = tag.m_128469_("Returns");
        for (String uuid : saved.m_128431_()) {
            try {
                data.returns.put(UUID.fromString(uuid), saved.m_128469_(uuid));
            } catch (IllegalArgumentException ignored) {
                // Malformed NBT entries cannot identify a player and are safe to drop.
            }
        }
        readOrigins(tag.m_128469_("Previews"), data.previews);
        readOrigins(tag.m_128469_("Rewinds"), data.rewinds);
        readOrigins(tag.m_128469_("MemberPositions"), data.memberPositions);
        return data;
    }

    /**
     * Copies every entry whose key parses as a UUID into target; keys that do not parse are
     * skipped. An empty tag adds nothing.
     */
    private static void readOrigins(CompoundTag saved, Map<UUID, CompoundTag> target) {
        for (String uuid : saved.m_128431_()) {
            try {
                target.put(UUID.fromString(uuid), saved.m_128469_(uuid));
            } catch (IllegalArgumentException ignored) {}
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Writing version 2 means a reloaded save skips the legacy completed-count migration.
        tag.m_128405_("StoryRouteVersion", 2);
        tag.m_128405_("NextCell", nextCell);
        ListTag all = new ListTag();
        for (var party : parties.values()) {
            var saved = new CompoundTag();
            saved.m_128362_("Id", party.id);
            saved.m_128405_("Cell", party.cell);
            saved.m_128405_("Completed", party.completed);
            saved.m_128359_("Stage", party.stage);
            saved.m_128359_("LastScene", party.lastScene);
            saved.m_128356_("Elapsed", party.elapsed);
            saved.m_128379_("Unlocked", party.exitUnlocked);
            saved.m_128405_("Scans", party.scans);
            saved.m_128379_("SideTrip", party.sideTrip);
            saved.m_128379_("Finished", party.finished);
            saved.m_128379_("TutorialRestart", party.tutorialRestart);
            saved.m_128405_("Failures", party.failures);
            saved.m_128379_("DoormanPlayer", party.doormanPlayer);
            saved.m_128379_("NpcTurn", party.npcTurn);
            saved.m_128379_("NpcChoiceReady", party.npcChoiceReady);
            saved.m_128379_("DoormanCaptured", party.doormanCaptured);
            saved.m_128405_("HumanTurn", party.humanTurn);
            // Written even when -1, so load's key check finds it and reads the sentinel back.
            saved.m_128356_("ChairRescueElapsed", party.chairRescueElapsed);
            var savedChairRescueAppearances = new ListTag();
            for (String actor : party.chairRescueAppearances)
                savedChairRescueAppearances.add(StringTag.m_129297_(actor));
            saved.m_128365_("ChairRescueAppearances", savedChairRescueAppearances);
            saved.m_128356_("RescueReturnDelay", party.rescueReturnDelay);
            saved.m_128405_("ChairRescueFrame", party.chairRescueFrame);
            saved.m_128405_("IceCaptureFrame", party.iceCaptureFrame);
            saved.m_128405_("IceCaptureDoorX", party.iceCaptureDoorX);
            // Nullable actor UUIDs are written only when set; load turns a missing key back into
            // null.
            if (party.iceCaptureActor != null) saved.m_128362_("IceCaptureActor", party.iceCaptureActor);
            saved.m_128356_("RewindExpires", party.rewindExpires);
            saved.m_128356_("RewindReturnAt", party.rewindReturnAt);
            saved.m_128379_("RewindPending", party.rewindPending);
            // Always written, so load's "hub" default applies only to saves that lack the key
            // entirely.
            saved.m_128359_("RewindReturnStage", party.rewindReturnStage);
            saved.m_128359_("RewindReturnLastScene", party.rewindReturnLastScene);
            saved.m_128405_("RewindReturnCompleted", party.rewindReturnCompleted);
            saved.m_128379_("RewindReturnSideTrip", party.rewindReturnSideTrip);
            saved.m_128379_("RewindWillFail", party.rewindWillFail);
            saved.m_128359_("RewindDoor", party.rewindDoor);
            var doorChoices = new CompoundTag();
            party.doorChoices.forEach(doorChoices::m_128359_);
            saved.m_128365_("DoorChoices", doorChoices);
            var savedExits = new CompoundTag();
            // Each hidden exit is written via m_6426_ under its map key, matching how load reads
            // HiddenExits.
            party.hiddenExits.forEach((key, exit) -> savedExits.m_128365_(key, exit.m_6426_()));
            saved.m_128365_("HiddenExits", savedExits);
            // BoardedLobby is omitted when m_128456_ is true; load then reads a missing compound
            // in its place.
            if (!party.boardedLobby.m_128456_()) saved.m_128365_("BoardedLobby", party.boardedLobby.m_6426_());
            saved.m_128356_("SkySequenceStarted", party.skySequenceStarted);
            saved.m_128356_("HideSequenceStarted", party.hideSequenceStarted);
            if (party.greenBabyActor != null) saved.m_128362_("GreenBabyActor", party.greenBabyActor);
            saved.m_128356_("GreenGrowthStarted", party.greenGrowthStarted);
            saved.m_128356_("RedFaceStarted", party.redFaceStarted);
            saved.m_128356_("SmilingFaceStarted", party.smilingFaceStarted);
            saved.m_128356_("SingleDoorDepartureAt", party.singleDoorDepartureAt);
            saved.m_128356_("OutroStarted", party.outroStarted);
            saved.m_128347_("OutroX", party.outroX);
            saved.m_128347_("OutroY", party.outroY);
            saved.m_128347_("OutroZ", party.outroZ);
            saved.m_128356_("CooldownUntil", party.cooldownUntil);
            saved.m_128359_("DialogueAfter", party.dialogueAfter);
            saved.m_128405_("DialogueIndex", party.dialogueIndex);
            saved.m_128405_("DialogueRemaining", party.dialogueRemaining);
            saved.m_128405_("DialogueVoiceRemaining", party.dialogueVoiceRemaining);
            saved.m_128359_("DialogueLineId", party.dialogueLineId);
            saved.m_128405_("DialogueRevision", party.dialogueRevision);
            saved.m_128405_("DialogueTimelineTicks", party.dialogueTimelineTicks);
            var savedMapRevisions = new CompoundTag();
            party.mapRevisions.forEach(savedMapRevisions::m_128359_);
            saved.m_128365_("MapRevisions", savedMapRevisions);
            if (party.dogActor != null) saved.m_128362_("DogActor", party.dogActor);
            var members = new ListTag();
            // UUIDs are stored as strings, and load parses them back with UUID.fromString.
            party.members.forEach(player -> members.add(StringTag.m_129297_(player.toString())));
            saved.m_128365_("Members", members);
            var waiting = new ListTag();
            party.waitingInLobby.forEach(player -> waiting.add(StringTag.m_129297_(player.toString())));
            saved.m_128365_("WaitingInLobby", waiting);
            var pendingLobbyReturns = new ListTag();
            party.pendingLobbyReturns.forEach(player -> pendingLobbyReturns.add(StringTag.m_129297_(player.toString())));
            saved.m_128365_("PendingLobbyReturns", pendingLobbyReturns);
            var built = new ListTag();
            party.built.forEach(stage -> built.add(StringTag.m_129297_(stage)));
            saved.m_128365_("Built", built);
            // The party compound is added to the list before Cleared, Heard, Visited, Appearances
            // and DoorTargets are put into the same compound object.
            all.add(saved);
            var savedCleared = new ListTag();
            party.cleared.forEach(stage -> savedCleared.add(StringTag.m_129297_(stage)));
            saved.m_128365_("Cleared", savedCleared);
            var heard = new ListTag();
            party.heard.forEach(cue -> heard.add(StringTag.m_129297_(cue)));
            saved.m_128365_("Heard", heard);
            var visited = new ListTag();
            party.visited.forEach(stage -> visited.add(StringTag.m_129297_(stage)));
            saved.m_128365_("Visited", visited);
            var appearances = new ListTag();
            party.appearances.forEach(actor -> appearances.add(StringTag.m_129297_(actor)));
            saved.m_128365_("Appearances", appearances);
            var targets = new CompoundTag();
            // Door targets are written as stored; load then removes any that point at Night
            // Vision.
            party.doorTargets.forEach(targets::m_128359_);
            saved.m_128365_("DoorTargets", targets);
        }
        tag.m_128365_("Parties", all);
        var returnTags = new CompoundTag();
        // Each per-player map is written as a compound keyed by the UUID string, the form that
        // load and readOrigins expect.
        returns.forEach((player, value) -> returnTags.m_128365_(player.toString(), value));
        tag.m_128365_("Returns", returnTags);
        var previewTags = new CompoundTag();
        previews.forEach((player, value) -> previewTags.m_128365_(player.toString(), value));
        tag.m_128365_("Previews", previewTags);
        var rewindTags = new CompoundTag();
        rewinds.forEach((player, value) -> rewindTags.m_128365_(player.toString(), value));
        tag.m_128365_("Rewinds", rewindTags);
        var positionTags = new CompoundTag();
        memberPositions.forEach((player, value) -> positionTags.m_128365_(player.toString(), value));
        tag.m_128365_("MemberPositions", positionTags);
        return tag;
    }
}
