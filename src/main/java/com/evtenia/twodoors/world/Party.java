/*
 * Holds the mutable session state of one party: its members, stage progress, per-stage sets and
 * maps, and the timers and actors of scripted sequences and rewinds. Movement between stages goes
 * through enter, which checks canTravel, resets per-stage counters and starts a cooldown shared by
 * the whole party. The cell index fixes where the party's area sits in the world.
 */
package com.evtenia.twodoors.world;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** Server session state shared by a group of players. */
public final class Party {
    public final UUID id;
    public final int cell;
    /**
     * Insertion-ordered, so iteration follows the order in which members were added.
     */
    public final Set<UUID> members = new LinkedHashSet<>();
    public final Set<UUID> pendingLobbyReturns = new HashSet<>();
    /** Members who may not travel while they wait in the lobby. */
    public final Set<UUID> waitingInLobby = new HashSet<>();
    public final Set<String> built = new HashSet<>(), cleared = new HashSet<>(), heard = new HashSet<>(), visited = new HashSet<>();
    public final Set<String> appearances = new HashSet<>();
    public final Map<String, String> doorTargets = new HashMap<>(), doorChoices = new HashMap<>();
    public final Map<String, CompoundTag> hiddenExits = new HashMap<>();
    public CompoundTag boardedLobby = new CompoundTag();
    /** Map revision per stage id. */
    public final Map<String, String> mapRevisions = new HashMap<>();
    public int completed;
    public String stage = "hub", lastScene = "arrival";
    public long elapsed, cooldownUntil;
    public boolean exitUnlocked, sideTrip, finished, tutorialRestart;
    public int failures;
    public boolean doormanPlayer;
    public boolean npcTurn, npcChoiceReady, doormanCaptured;
    public int iceCaptureFrame = -1, iceCaptureDoorX;
    public UUID iceCaptureActor;
    public long chairRescueElapsed = -1L;
    public int chairRescueFrame = -1;
    public long rescueReturnDelay;
    public final Set<String> chairRescueAppearances = new HashSet<>();
    public int humanTurn;
    /** Zero means no rewind countdown is running. */
    public long rewindExpires;
    public long rewindReturnAt;
    public boolean rewindPending;
    public boolean rewindWillFail;
    /** Id of the door a pending rewind was armed on. */
    public String rewindDoor = "";
    public String rewindReturnStage = "hub", rewindReturnLastScene = "arrival";
    public int rewindReturnCompleted;
    public boolean rewindReturnSideTrip;
    public long outroStarted;
    public long skySequenceStarted;
    /**
     * Reset to -1 by enter when the party enters hide_arena.
     */
    public long hideSequenceStarted = -1L;
    public long greenGrowthStarted = -1L;
    public UUID greenBabyActor;
    public long redFaceStarted = -1L, smilingFaceStarted = -1L;
    public long singleDoorDepartureAt = -1L;
    public UUID dogActor;
    public double outroX, outroY, outroZ;
    public String dialogueAfter = "", dialogueLineId = "";
    public int dialogueRevision, dialogueIndex, dialogueRemaining = 0;
    public int dialogueVoiceRemaining = 0;
    public int dialogueTimelineTicks = -1;
    public int scans;

    public Party(UUID id, int cell) { this.id = id; this.cell = cell; }

    public boolean canTravel(UUID member, long tick) {
        // All four conditions must hold: the party is not finished, the member is listed, the
        // member is not waiting in the lobby, and tick has reached cooldownUntil. A tick equal to
        // cooldownUntil already passes.
        return !finished && !waitingInLobby.contains(member) && members.contains(member) && tick >= cooldownUntil;
    }

    public boolean enter(UUID member, String destination, long tick) {
        if (!canTravel(member, tick)) return false;
        // Per-stage progress restarts from zero on every successful entry, while sets such as
        // built or visited are left untouched.
        stage = destination; elapsed = rescueReturnDelay = 0; appearances.clear(); scans = 0; exitUnlocked = false;
        if (destination.equals("hide_arena")) hideSequenceStarted = -1L;
        // Two-second travel cooldown for the whole party.
        cooldownUntil = tick + 40L;
        return true;
    }

    /**
     * Cells lie on a grid 128 cells wide, 256 blocks apart; for cell 130, cellX is 2 * 256 = 512
     * and cellZ is 1 * 256 = 256.
     */
    public int cellX() { return cell % 128 * 256; }
    public int cellZ() { return cell / 128 * 256; }
}
