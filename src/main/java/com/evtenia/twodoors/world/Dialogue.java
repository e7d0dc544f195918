/*
 * Loads spoken dialogue groups from a JSON resource, keyed by the scene they follow, and plays
 * them for each party one line at a time as server ticks arrive. `load` parses each group into
 * `Line` records plus side tables of legacy line ids and earlier timing anchors, then calls
 * `restore` for every saved party. `start` and `startIfUnheard` begin playback, `tick` advances it
 * and sends voice sounds to present members, and `stop` ends it and silences listeners. Every
 * playback step is mirrored into the party's saved dialogue fields through `persist`, so `restore`
 * can rebuild the position and clock after a reload, even when the document's revision has changed
 * since the save. All state is static and keyed by party UUID.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonParser;
import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Doorman;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public final class Dialogue {
    /**
     * `ticks` is the line's duration, clamped to at least 1. `pauseAfter` is the gap before the
     * next line. `sourceSlots` marks slot-timed groups. `slotTick` is the offset in ticks from the
     * group's first line. `nativeTick` is -1 unless the group uses native slots.
     */
    public record Line(String id, String text, int ticks, String audio, int pauseAfter,
                       boolean sourceSlots, double sourceStart, int slotTick, int nativeTick) {}
    /**
     * Keyed by `after_scene`; groups sharing a key have their lines appended in document order.
     */
    private static final Map<String, List<Line>> GROUPS = new HashMap<>();
    /**
     * Maps a scene to line ids, so that a save holding only an index from an older revision can be
     * turned into a line id.
     */
    private static final Map<String, List<String>> LEGACY_LINES = new HashMap<>();
    private record PreviousAnchor(int beforeRevision, double sourceStart) {}
    /**
     * Applies only to parties saved under a revision below `beforeRevision`; holds the first
     * line's earlier source start.
     */
    private static final Map<String, PreviousAnchor> PREVIOUS_ANCHORS = new HashMap<>();
    /**
     * A party saved under a revision below this value gets its clock rebuilt from its current line
     * instead of trusting the saved clock.
     */
    private static final Map<String, Integer> PREVIOUS_CUMULATIVE = new HashMap<>();
    /** Sequence revision of the loaded dialogue document; saved with each party's playback state. */
    private static int revision;
    /**
     * One entry per party; having an entry is what `isPlaying` reports.
     */
    private static final Map<UUID, Playback> PLAYING = new HashMap<>();
    private static MinecraftServer server;

    /**
     * `index` counts the lines already started, so it is also the next line to start. `remaining`
     * counts ticks before the next step. `voiceRemaining` counts ticks of voice still sounding.
     * `timelineTicks` is the clock since the first line began. The `active*` fields and
     * `listeners` record where the current line started, so its sound can be stopped later.
     */
    private static class Playback {
        final List<Line> lines; int index; int remaining; int voiceRemaining; int timelineTicks;
        String activeAudio = ""; String activeStage = ""; ResourceLocation activeDimension;
        List<ServerPlayer> listeners = List.of();
        Playback(List<Line> lines) { this.lines = lines; }
    }

    public static void load(MinecraftServer s) {
        // All tables, the revision and live playback are reset before parsing, so a failed parse
        // leaves only the groups completed before the failure.
        server = s; GROUPS.clear(); LEGACY_LINES.clear(); PREVIOUS_ANCHORS.clear(); PREVIOUS_CUMULATIVE.clear(); PLAYING.clear(); revision = 0;
        // If the resource is absent, `orElseThrow` throws, and the catch below only logs the
        // exception class.
        try (var r = s.m_177941_().m_213713_(Doors.id("dialogue.json")).orElseThrow().m_215508_()) {
            var root = JsonParser.parseReader(r).getAsJsonObject();
            revision = root.has("sequence_revision") ? root.get("sequence_revision").getAsInt() : 0;
            for (var e : root.getAsJsonArray("groups")) {
                var group = e.getAsJsonObject(); var lines = new ArrayList<Line>();
                if (group.has("previous_cumulative_before_revision")) PREVIOUS_CUMULATIVE.put(group.get("after_scene").getAsString(), group.get("previous_cumulative_before_revision").getAsInt());
                if (group.has("previous_anchor_before_revision") && group.has("previous_source_start")) {
                    double anchor = group.get("previous_source_start").getAsDouble();
                    if (Double.isFinite(anchor)) PREVIOUS_ANCHORS.put(group.get("after_scene").getAsString(), new PreviousAnchor(group.get("previous_anchor_before_revision").getAsInt(), anchor));
                }
                if (group.has("legacy_line_ids")) {
                    var ids = new ArrayList<String>();
                    for (var id : group.getAsJsonArray("legacy_line_ids")) ids.add(id.getAsString());
                    LEGACY_LINES.put(group.get("after_scene").getAsString(), ids);
                }
                var source = group.getAsJsonArray("lines");
                // Empty groups add no lines, but the side-table entries above have already been
                // recorded for them.
                if (source.size() == 0) continue;
                String timing = group.has("timing") ? group.get("timing").getAsString() : "";
                boolean native_timed = timing.equals("native_slots");
                boolean source_timed = native_timed || timing.equals("source_slots");
                double first_source = source.get(0).getAsJsonObject().has("source_start") ? source.get(0).getAsJsonObject().get("source_start").getAsDouble() : 0;
                int first_slot = native_timed ? source.get(0).getAsJsonObject().get("timeline_tick").getAsInt() : -1;
                for (int i = 0; i < source.size(); i++) {
                    var line = source.get(i).getAsJsonObject();
                    String audio = line.has("audio_id") && !line.get("audio_id").isJsonNull() ? line.get("audio_id").getAsString() : "";
                    // Lines whose voice is not allowed are shown without audio.
                    if (!Voice.allowed(line)) audio = "";
                    int pause = 0;
                    if (i + 1 < source.size() && line.has("source_end")) {
                        var next = source.get(i + 1).getAsJsonObject();
                        // Gap in ticks minus 8, floored at 0. For example, `source_end` 10.0 and a
                        // next `source_start` of 12.5 give round(2.5·20) − 8 = 42.
                        if (next.has("source_start")) pause = Math.max(0, (int) Math.round((next.get("source_start").getAsDouble() - line.get("source_end").getAsDouble()) * 20) - 8);
                    }
                    int duration = Math.max(1, line.get("duration_ticks").getAsInt());
                    double start = line.has("source_start") ? line.get("source_start").getAsDouble() : 0;
                    int native_slot = native_timed ? line.get("timeline_tick").getAsInt() : -1;
                    // Slots are measured in ticks from the group's first line.
                    int slot = native_timed ? native_slot - first_slot : (int) Math.round((start - first_source) * 20);
                    // Native marks must be nonnegative and nondecreasing. The exception aborts the
                    // rest of the load through the catch below.
                    if (native_timed && (native_slot < 0 || slot < 0 || !lines.isEmpty() && slot < lines.get(lines.size() - 1).slotTick)) {
                        throw new IllegalArgumentException("Native dialogue marks must be ordered and nonnegative");
                    }
                    if (source_timed && i + 1 < source.size()) {
                        var next = source.get(i + 1).getAsJsonObject();
                        // Slot-timed groups replace the pause computed above. For native slots, a
                        // next tick of 140, this line's tick of 100 and a duration of 30 give a
                        // pause of 10.
                        pause = native_timed ? Math.max(0, next.get("timeline_tick").getAsInt() - native_slot - duration) : Timing.sourcePause(first_source, start, next.get("source_start").getAsDouble(), duration);
                    }
                    lines.add(new Line(line.get("id").getAsString(), line.get("text").getAsString(), duration, audio, pause, source_timed, start, slot, native_slot));
                }
                GROUPS.computeIfAbsent(group.get("after_scene").getAsString(), k -> new ArrayList<>()).addAll(lines);
            }
        } catch (Exception ex) { System.err.println("[2doors] Dialogue data unavailable: " + ex.getClass().getSimpleName()); }
        // Runs even after a parse failure, so parties whose group did not load keep their saved
        // fields untouched.
        for (Party party : Journey.get(s).parties.values()) restore(party);
    }

    public static void start(Party party, String after) {
        // Does nothing if the group was already heard or is already playing for this party.
        if (party.heard.contains(after) || isPlaying(party.id) && party.dialogueAfter.equals(after)) return;
        var lines = GROUPS.get(after);
        if (lines != null && !lines.isEmpty()) {
            // `stop` runs before `dialogueAfter` is assigned, because `stop` clears that field on
            // the saved record. A missing group leaves any current playback running.
            stop(party.id); party.dialogueAfter = after; PLAYING.put(party.id, new Playback(lines)); persist(party, PLAYING.get(party.id));
        }
    }

    public static boolean startIfUnheard(Party party, String after) {
        // Returns true only when this call actually started playback; it never interrupts another
        // group.
        if (isPlaying(party.id) || party.heard.contains(after) || !GROUPS.containsKey(after)) return false;
        start(party, after); return isPlaying(party.id);
    }

    /** Restores a party's playback from its saved dialogue state. */
    public static void restore(Party party) {
        if (party.heard.contains(party.dialogueAfter)) {
            stop(party.id);
            return;
        }
        var lines = GROUPS.get(party.dialogueAfter);
        if (lines == null || lines.isEmpty()) return;
        // Clamps the saved index into 0..size.
        var playback = new Playback(lines); playback.index = Math.max(0, Math.min(party.dialogueIndex, lines.size()));
        String heard = party.dialogueLineId;
        // A save without a line id from an older revision maps its index to a legacy id. For
        // example, index 3 reads `legacyLines[2]`, capped at the list's end.
        if (heard.isEmpty() && party.dialogueRevision < revision && party.dialogueIndex > 0) {
            var legacyLines = LEGACY_LINES.get(party.dialogueAfter);
            if (legacyLines != null && !legacyLines.isEmpty()) {
                heard = legacyLines.get(Math.min(party.dialogueIndex, legacyLines.size()) - 1);
            }
        }
        // A matching id overrides the clamped index. If no line matches, the clamped index stands.
        if (!heard.isEmpty()) for (int i = 0; i < lines.size(); i++) if (lines.get(i).id.equals(heard)) {
            // Resume after the last line that was started.
            playback.index = i + 1; break;
        }
        playback.timelineTicks = Math.max(0, party.dialogueTimelineTicks);
        // The saved clock is distrusted when the save predates the cumulative threshold.
        boolean earlier_schedule = playback.index > 0 && party.dialogueRevision < PREVIOUS_CUMULATIVE.getOrDefault(party.dialogueAfter, 0);
        if (earlier_schedule || playback.index > 0 && party.dialogueTimelineTicks < 0 && lines.get(0).nativeTick >= 0) {
            Line current = lines.get(playback.index - 1);
            // Clock = slot plus the part of the voice already heard. For example, slot 60, 40
            // ticks and 15 voice ticks remaining give 75.
            playback.timelineTicks = current.slotTick + Math.max(0, current.ticks - party.dialogueVoiceRemaining);
        }
        PreviousAnchor changed_anchor = PREVIOUS_ANCHORS.get(party.dialogueAfter);
        if (!earlier_schedule && playback.index > 0 && party.dialogueTimelineTicks >= 0 && changed_anchor != null && party.dialogueRevision < changed_anchor.beforeRevision && lines.get(0).sourceSlots) {
            // Shift the clock by how far the first line's source start has moved.
            playback.timelineTicks = Math.max(0, playback.timelineTicks + (int) Math.round((changed_anchor.sourceStart - lines.get(0).sourceStart) * 20));
        }
        // A saved clock of -1, which `stop` writes, together with a non-native group marks a save
        // made without a clock.
        boolean source_timed_legacy = !earlier_schedule && party.dialogueTimelineTicks < 0 && lines.get(0).nativeTick < 0;
        if (source_timed_legacy && playback.index > 0) {
            // Rebuild the clock from the current line and its remaining ticks.
            Line current = lines.get(Math.min(playback.index, lines.size()) - 1);
            // For example, slot 40, 30 ticks, a pause of 12, slot timing and 11 remaining give 40
            // + (30 + 12 − 1 − 11) = 70.
            playback.timelineTicks = current.slotTick + Math.max(0, current.ticks + current.pauseAfter - (current.sourceSlots ? 1 : 0) - party.dialogueRemaining);
        }
        if (party.dialogueVoiceRemaining > 0) { // replay the interrupted voice line from its start
            // Steps back one line with nothing remaining, so the next tick restarts that line. The
            // saved record keeps pointing at it, so a second reload before it restarts lands on
            // the same line.
            playback.index = Math.max(0, playback.index - 1); playback.remaining = 0;
            if (lines.get(playback.index).sourceSlots) playback.timelineTicks = lines.get(playback.index).slotTick;
            party.dialogueIndex = playback.index + 1; party.dialogueLineId = lines.get(playback.index).id;
            party.dialogueRevision = revision; party.dialogueTimelineTicks = playback.timelineTicks;
            if (server != null) Journey.get(server).m_77762_();
        } else {
            // Slot-timed legacy saves restart with nothing remaining, because the clock rebuilt
            // above already covers the elapsed part.
            playback.remaining = source_timed_legacy && lines.get(0).sourceSlots ? 0 : Math.max(0, party.dialogueRemaining); persist(party, playback);
        }
        PLAYING.put(party.id, playback);
    }

    private static void persist(Party party, Playback playback) {
        party.dialogueIndex = playback.index; party.dialogueRemaining = playback.remaining; party.dialogueVoiceRemaining = playback.voiceRemaining;
        party.dialogueTimelineTicks = playback.timelineTicks;
        // Stores the id of the last started line, which `restore` prefers over the raw index.
        party.dialogueLineId = playback.index > 0 ? playback.lines.get(playback.index - 1).id : "";
        // Tagging the save with the current revision is what lets `restore` detect schedule
        // changes later.
        party.dialogueRevision = revision;
        if (server != null) Journey.get(server).m_77762_();
    }

    public static void stop(UUID party) {
        var removed = PLAYING.remove(party);
        if (server != null) {
            var record = Journey.get(server).parties.get(party);
            if (record != null) {
                // Clears the position fields and writes a clock of -1, but leaves `heard` and
                // `dialogueLineId` unchanged.
                record.dialogueAfter = ""; record.dialogueVoiceRemaining = 0; record.dialogueRemaining = 0; record.dialogueIndex = 0;
                record.dialogueTimelineTicks = -1; Journey.get(server).m_77762_();
            }
        }
        // Only members recorded when the current line started are sent a stop.
        if (removed != null) for (var member : removed.listeners) stopSound(member, removed.activeAudio);
    }

    private static void stopSound(ServerPlayer member, String audio) {
        if (audio.isEmpty() || member.f_8906_ == null) return;
        // Audio ids without a namespace get `twodoors:`. A parse result of null sends nothing.
        var sound_id = ResourceLocation.m_135820_(audio.contains(":") ? audio : "twodoors:" + audio);
        if (sound_id != null) member.f_8906_.m_9829_(new ClientboundStopSoundPacket(sound_id, SoundSource.VOICE));
    }

    static void stopDepartedListeners() {
        if (server == null) return; var parties = Journey.get(server).parties;
        // Prunes listeners for every playing party, not only those ticked this round.
        for (var entry : PLAYING.entrySet()) stopDepartedListeners(parties.get(entry.getKey()), entry.getValue());
    }

    private static void stopDepartedListeners(Party party, Playback playback) {
        if (server == null || playback.listeners.isEmpty()) return;
        playback.listeners = playback.listeners.stream().filter(member -> {
            // A listener stays only while it is still a party member, on the stage and in the
            // dimension where the line began, passes the other player checks, is not previewing,
            // and is the same object the server returns for its UUID. A null party drops every
            // listener.
            boolean current = party != null && party.members.contains(member.m_20148_()) && party.stage.equals(playback.activeStage) && member.m_9236_().m_46472_().m_135782_().equals(playback.activeDimension) && member.m_6084_() && !member.m_5833_() && !Sessions.isPreviewing(member.m_20148_()) && server.m_6846_().m_11259_(member.m_20148_()) == member;
            if (!current) stopSound(member, playback.activeAudio);
            return current;
        }).toList();
    }
    public static boolean isPlaying(UUID party) { return PLAYING.containsKey(party); }
    public static int voiceDurationTicks(String expectedAfter, String eventKey) {
        // Takes the duration of the first line whose audio matches the key, with or without the
        // namespace; returns 0 when none matches.
        return GROUPS.getOrDefault(expectedAfter, List.of()).stream().filter(line -> line.audio.equals(eventKey) || line.audio.equals("twodoors:" + eventKey)).mapToInt(Line::ticks).findFirst().orElse(0);
    }
    public static double firstSourceSeconds(String expectedAfter) {
        var lines = GROUPS.get(expectedAfter);
        // Returns NaN unless the group is slot-timed from source times rather than native ticks.
        return lines != null && !lines.isEmpty() && lines.get(0).sourceSlots && lines.get(0).nativeTick < 0 ? lines.get(0).sourceStart : Double.NaN;
    }
    public static double sourceSeconds(UUID party) {
        Playback playback = PLAYING.get(party);
        if (playback == null || playback.index == 0 || playback.lines.get(0).nativeTick >= 0) return Double.NaN;
        // Slot groups read the shared clock. For example, a first start of 100.0 and a clock of 41
        // give 102.0.
        if (playback.lines.get(0).sourceSlots) return playback.lines.get(0).sourceStart + Math.max(0, playback.timelineTicks - 1) / 20.0;
        Line line = playback.lines.get(playback.index - 1);
        // Other groups count from the last started line, using how much of its ticks plus pause
        // has run.
        return line.sourceStart + Math.max(0, line.ticks + line.pauseAfter - (line.sourceSlots ? 1 : 0) - playback.remaining) / 20.0;
    }
    public static int nativeTicks(UUID party) {
        Playback playback = PLAYING.get(party);
        // Returns -1 when nothing is playing, no line has started, or the group is not
        // native-timed.
        return playback == null || playback.index == 0 || playback.lines.get(0).nativeTick < 0 ? -1 : playback.lines.get(0).nativeTick + Math.max(0, playback.timelineTicks - 1);
    }
    public static boolean waitingForStoryMembers(Collection<ServerPlayer> members) {
        // True if any member is in a protected level outside the Hub and is not previewing; it
        // holds the first Hub line in `tick`.
        return members.stream().anyMatch(member -> Sessions.protectedLevel(member.m_9236_()) && !member.m_9236_().m_46472_().equals(Stage.HUB.dimension()) && !Sessions.isPreviewing(member.m_20148_()));
    }
    /**
     * `revision` and the cumulative thresholds survive unload; the next `load` resets them.
     */
    public static void unload() { PLAYING.clear(); GROUPS.clear(); LEGACY_LINES.clear(); PREVIOUS_ANCHORS.clear(); server = null; }

    /**
     * Raises the reply cue when the peephole closes in the Hub after the clown
     * corridor scene, unless the reply has already been heard.
     */
    public static void onPeepholeClosed(Party party) {
        if (party != null && party.stage.equals(Stage.HUB.id)
                && party.lastScene.equals(Stage.CLOWN_CORRIDOR.id)
                && party.heard.contains(Stage.CLOWN_CORRIDOR.id)
                && !party.heard.contains("reply")) {
            // The cue is a separate entry from "reply" itself, which `tick` adds only after the
            // reply group finishes.
            party.heard.add("cue:reply");
        }
    }

    /** Starts the reply dialogue once its cue has been raised in the Hub. */
    public static void tickPeepholeReply(Party party) {
        if (party.stage.equals(Stage.HUB.id) && party.lastScene.equals(Stage.CLOWN_CORRIDOR.id)
                && party.heard.contains("cue:reply")) {
            // `startIfUnheard` refuses while other dialogue plays, so the cue keeps retrying on
            // later ticks.
            startIfUnheard(party, "reply");
        }
    }

    public static void tick(Party party, List<ServerPlayer> present, Doorman doorman) {
        Playback playback = PLAYING.get(party.id);
        if (playback == null) return;
        // Departed listeners are silenced first. Then only living, non-previewing party members
        // count as present.
        stopDepartedListeners(party, playback); present = present.stream().filter(player -> party.members.contains(player.m_20148_()) && player.m_6084_() && !player.m_5833_() && !Sessions.isPreviewing(player.m_20148_())).toList();
        // With nobody present, nothing advances, including the clock and countdowns.
        if (present.isEmpty()) return;
        // In the Hub, lines wait for the Doorman unless the party is staged in the hat.
        if (party.stage.equals(Stage.HUB.id) && (doorman == null || doorman.m_213877_()) && !Staging.inHat(party)) return;
        // Scene-specific delays before the first line.
        if (playback.index == 0 && Introduction.context(party) && party.dialogueAfter.equals(Stage.SKY_CITY.id) && party.elapsed < 61) return;
        if (playback.index == 0 && Tutorial.context(party) && party.elapsed < 41) return;
        if (playback.index == 0 && Solitude.active(party) && party.elapsed < 15) return;
        // The wait is the larger of 69 ticks and the first line's offset from 2155.0 seconds. For
        // example, a start of 2160.0 waits until elapsed 100.
        if (playback.index == 0 && Welcome.active(party) && party.elapsed < Math.max(69L, Math.round((playback.lines.get(0).sourceStart - 2155.0) * 20.0))) return;
        if (playback.index == 0 && Reunion.active(party) && party.elapsed < Math.max(0L, Math.round((playback.lines.get(0).sourceStart - 2325.5) * 20.0))) return;
        if (playback.index == 0 && Portrait.active(party) && party.elapsed < Portrait.speechStart()) return;
        if (playback.index == 0 && Return.active(party) && party.elapsed < 158) return;
        if (playback.index == 0 && party.stage.equals(Stage.HUB.id) && party.doormanPlayer && party.lastScene.equals(Stage.END_ISLAND.id) && party.elapsed < 80) return;
        if (playback.index == 0 && party.stage.equals(Stage.HUB.id) && waitingForStoryMembers(Sessions.members(party))) return;
        // Countdown between lines; each tick advances the clock and wears down the voice.
        if (playback.remaining > 0) { playback.remaining--; playback.voiceRemaining = Math.max(0, playback.voiceRemaining - 1); playback.timelineTicks++; persist(party, playback); return; }
        if (playback.index >= playback.lines.size()) {
            // The group counts as heard only after its last countdown ends. Gestures 5 and 6 are
            // left in place; any other gesture resets to 0.
            party.heard.add(party.dialogueAfter); stop(party.id); if (doorman != null && doorman.getGesture() != 5 && doorman.getGesture() != 6) doorman.setGesture(0); return;
        }
        Line pending = playback.lines.get(playback.index);
        // Slot-timed lines wait until the clock reaches their slot. The earlier voice has ended by
        // then, so its counter is cleared.
        if (pending.sourceSlots && playback.index > 0 && playback.timelineTicks < pending.slotTick) { // wait for the next line's slot
            playback.timelineTicks++; playback.voiceRemaining = 0; persist(party, playback); return;
        }
        Line line = playback.lines.get(playback.index++);
        // Slot lines subtract 1 because this tick already advances the clock. For example, a
        // 40-tick line brings the clock to the next slot 40 ticks after it starts.
        playback.remaining = line.sourceSlots ? Math.max(0, line.ticks - 1) : line.ticks + line.pauseAfter; playback.timelineTicks++;
        Sessions.dialogueGift(party, line.id);
        playback.voiceRemaining = line.audio.isEmpty() ? 0 : line.ticks; persist(party, playback);
        playback.activeAudio = line.audio; playback.activeStage = party.stage;
        // The dimension comes from the first present member; `stopDepartedListeners` later
        // compares each listener against it.
        playback.activeDimension = present.get(0).m_9236_().m_46472_().m_135782_(); playback.listeners = List.copyOf(present);
        // Silent lines pass 0 voice ticks. Gesture 3 is used unless gesture 5 or 6 is already set.
        if (doorman != null) doorman.speakVoice(line.audio.isEmpty() ? 0 : line.ticks, doorman.getGesture() != 5 && doorman.getGesture() != 6 ? 3 : doorman.getGesture(), line.audio);
        for (var member : present) {
            // Sound events are looked up without the namespace; audio with no registered event
            // plays nothing.
            var event = Doors.SOUND_EVENTS.get(line.audio.replace("twodoors:", ""));
            if (event != null) member.m_6330_(event.get(), SoundSource.VOICE, 1, 1);
        }
    }
}
