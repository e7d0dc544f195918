/*
 * Starts servers through Play and checks the /2doors and /twodoors commands by the chat lines and
 * positions they print: starting, joining, leaving and skipping scenes, the operator gate, the
 * door lobby's refusals, and saved worlds surviving a restart or a rename of ids. storyRoute alone
 * runs without a server and checks Stage's index arithmetic directly.
 */
package com.evtenia.twodoors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.evtenia.twodoors.world.Stage;
import org.junit.jupiter.api.Test;

class CommandsTest {
    /**
     * Output fragment expected when a non-operator tries next, scene or rescue.
     */
    private static final String NOT_OP = "Incorrect argument for command";
    /**
     * The single refusal line for every invalid door pair, whatever the reason.
     */
    private static final String INVALID = "chat: Choose two different, unvisited destinations while in the door lobby.";

    @Test
    void modLoad() throws Exception {
        try (Play play = new Play()) {
            String tab = play.run("tabs");
            // The creative tab lists the scanner and the hat but none of the door items,
            // invitation or wand.
            assertTrue(tab.startsWith("tab 2doors.jar: ") && tab.contains("twodoors:scanner") && tab.contains("twodoors:doorman_hat"), tab);
            assertFalse(tab.contains("_door ") || tab.contains("invitation") || tab.contains("portal_wand"), tab);
            assertTrue(play.run("hold twodoors:teal_door").contains("holding 1 twodoors:teal_door"));
            // The wand is not an item at all, while a door item can still be held.
            assertTrue(play.run("hold twodoors:portal_wand").contains("no item twodoors:portal_wand"));
        }
    }

    /** Rewrites every NBT string {@code from} (u16 length + bytes) in a gzip NBT file as {@code to}. */
    private static void rename(Path file, String from, String to) throws Exception {
        String s;
        // ISO-8859-1 maps each byte to one char and back, so the gzip payload round-trips
        // unchanged except for the replaced runs.
        try (var in = new GZIPInputStream(Files.newInputStream(file))) { s = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1); }
        try (var out = new GZIPOutputStream(Files.newOutputStream(file))) { out.write(s.replace(nbt(from), nbt(to)).getBytes(StandardCharsets.ISO_8859_1)); }
    }

    /**
     * Builds the two-byte big-endian length prefix NBT writes before a string, then the string:
     * "twodoors:mirror" (15 characters) becomes chars 0 and 15, then the text. Matching with the
     * prefix replaces only whole strings and gives the new string a prefix that fits its length.
     */
    private static String nbt(String s) { return "" + (char) (s.length() >> 8) + (char) (s.length() & 255) + s; }

    @Test
    void oldIdsRemapped() throws Exception {
        // Not in try-with-resources: the world must be closed before its files are rewritten and
        // then reopened from play.world.
        Play play = new Play();
        play.run("/2doors scene giants", "tick 150");
        // Entity numbers differ between runs, so they are stripped before comparing.
        String giants = play.run("near 40").replaceAll("entity \\d+ ", "");
        play.close();
        // Writes the old ids back into level.dat and into the giants dimension's blocks file.
        rename(play.world.resolve("level.dat"), "twodoors:scene_entity", "twodoors:reference_entity");
        rename(play.world.resolve("level.dat"), "twodoors:mirror", "imm_ptl_core:mirror");
        rename(play.world.resolve("dimensions/twodoors/giants/blocks.dat"), "twodoors:scene_entity", "twodoors:reference_entity");
        try (Play again = new Play(play.world)) {
            // Loading must log a remap for each old id, and the same entities must be near the
            // player as before.
            assertTrue(again.started.contains("remapped minecraft:entity_type twodoors:reference_entity -> twodoors:scene_entity"), again.started);
            assertTrue(again.started.contains("remapped minecraft:entity_type imm_ptl_core:mirror -> twodoors:mirror"), again.started);
            assertTrue(giants.contains("twodoors:scene_entity"), giants);
            assertEquals(giants, again.run("near 40").replaceAll("entity \\d+ ", ""));
        }
    }

    @Test
    void usage() throws Exception {
        try (Play play = new Play()) {
            assertTrue(play.run("/2doors").contains("chat: /2doors start | leave | join <player> | status | scenes"));
        }
    }

    @Test
    void start() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors start", "tick 30");
            // start places the player at the arrival spawn.
            assertTrue(play.run("where").startsWith("Player at twodoors:arrival 0.50 65.00 0.50"));
            assertTrue(play.run("block 0 64 0").contains("minecraft:grass_block"));
            play.run("/2doors next", "tick 100", "move 2 65 3");
            // After next and a move, a second start lands in the corridor rather than arrival.
            play.run("/2doors start", "tick 40");
            assertTrue(play.run("where").startsWith("Player at twodoors:corridor 0.50 65.00 0.50"));
        }
    }

    @Test
    void scenes() throws Exception {
        try (Play play = new Play()) {
            String out = play.run("/2doors scenes");
            int last = out.indexOf("chat: Story scenes, in order:");
            for (Stage stage : Stage.storyStages()) {
                // Each story stage must appear after the previous one, so the listing follows
                // Stage.storyStages order.
                int at = out.indexOf("chat: " + stage.id + " - " + stage.title + "\n");
                assertTrue(at > last, stage.id);
                last = at;
            }
            assertTrue(out.indexOf("chat: Other scenes: arrival, hub, desert, red_face, watcher_passage, smiling_chamber") > last);
        }
    }

    @Test
    void join() throws Exception {
        try (Play play = new Play()) {
            // login switches the console to bob, so the following commands run as bob.
            play.run("/2doors start", "tick 30", "login bob");
            assertTrue(play.run("/2doors join nobody").contains("[bob] chat: No player was found"));
            play.run("/2doors join Player", "tick 5");
            assertTrue(play.run("where").startsWith("bob at twodoors:arrival 0.50 65.00 0.50"));
            // A second join by bob keeps the count at 2 players.
            assertTrue(play.run("/2doors join Player", "/2doors status").contains("chat: arrival · completed scenes: 0 · players: 2"));
        }
    }

    @Test
    void leave() throws Exception {
        try (Play play = new Play()) {
            // The player stands at a chosen spot first; leave must return them exactly there.
            play.run("move 45 63 5", "/2doors start", "tick 30");
            assertTrue(play.run("where").contains("twodoors:arrival"));
            play.run("/2doors leave");
            assertTrue(play.run("where").startsWith("Player at minecraft:overworld 45.00 63.00 5.00"));
            assertTrue(play.run("/2doors status").contains("chat: No active journey"));
        }
    }

    @Test
    void next() throws Exception {
        try (Play play = new Play()) {
            assertTrue(play.run("/2doors next").contains("chat: Loading The Corridor for your party."));
            play.run("tick 100");
            assertTrue(play.run("/2doors next").contains("chat: Loading The Wrong Door for your party."));
            play.run("tick 100");
            assertTrue(play.run("where").startsWith("Player at twodoors:wrong_door"));
            // Completed scenes equals the stage's story index: wrong_door gives 1, living_forest
            // 13 and final_void 28 in the other tests.
            assertTrue(play.run("/2doors status").contains("chat: wrong_door · completed scenes: 1"));
        }
    }

    @Test
    void scene() throws Exception {
        try (Play play = new Play()) {
            assertTrue(play.run("/2doors scene living_forest").contains("chat: Loading The Living Forest for your party."));
            play.run("tick 150");
            assertTrue(play.run("where").startsWith("Player at twodoors:living_forest"));
            // Unknown ids, ids in another case and the hidden night-vision stage are refused; no id is an incomplete command.
            for (String id : new String[] {"forest", "Corridor", "night_vision"})
                assertTrue(play.run("/2doors scene " + id).contains("chat: Unknown scene. Use /2doors scenes to see the available scenes."), id);
            assertTrue(play.run("/2doors scene").contains("chat: Unknown or incomplete command"));
            assertTrue(play.run("/2doors status").contains("chat: living_forest · completed scenes: 13"));
        }
    }

    @Test
    void rescue() throws Exception {
        try (Play play = new Play()) {
            // Rescue loads the chair maze with a doorman present.
            assertTrue(play.run("/2doors rescue").contains("chat: Loading The Chairs - rescue visit for your party."));
            play.run("tick 150");
            assertTrue(play.run("where").startsWith("Player at twodoors:chair_maze"));
            assertTrue(play.run("near 60").contains("twodoors:doorman"));
        }
    }

    @Test
    void doors() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors scene hub", "tick 80");
            // A valid pair in the hub prints no chat line at all.
            assertFalse(play.run("/twodoors doors desert giants").contains("chat:"));
            // After the doors open, walking through lands in desert.
            play.run("move 2.5 65 8", "click 2 65 10", "tick 250", "move 2.5 65 12", "tick 100");
            assertTrue(play.run("where").startsWith("Player at twodoors:desert"));
        }
    }

    /** Status without a journey and in one, and the journey kept across a restart. */
    @Test
    void savedJourney() throws Exception {
        // Not in try-with-resources, because restart hands back a new Play on the same world.
        Play play = new Play();
        assertTrue(play.run("login bob", "/2doors status").contains("[bob] chat: No active journey"));
        play.run("as Player", "/2doors start", "tick 30", "as bob", "/2doors join Player", "as Player", "/2doors scene giants", "tick 150", "move 3 65 4");
        // Positions and status for both players are captured as one string and must come back
        // identical after the restart.
        String before = play.run("where", "as bob", "where", "/2doors status");
        try (Play again = play.restart()) {
            assertTrue(before.contains("chat: giants · completed scenes: 9 · players: 2"), before);
            assertEquals(before, again.run("where", "login bob", "where", "/2doors status"));
            assertTrue(again.run("near 40").contains("twodoors:scene_entity"));
        }
    }

    @Test
    void storyRoute() {
        // route clamps: -3 gives CORRIDOR and 100 gives FINAL_VOID, the first and last of the 29
        // story stages.
        assertEquals(29, Stage.storyStages().size());
        assertEquals(Stage.CORRIDOR, Stage.route(-3));
        assertEquals(Stage.CORRIDOR, Stage.route(0));
        assertEquals(Stage.FINAL_VOID, Stage.route(28));
        assertEquals(Stage.FINAL_VOID, Stage.route(100));
        // Every stage with a story index is what route returns for that index; side stages report
        // -1.
        for (Stage stage : Stage.values()) {
            int index = Stage.storyIndex(stage);
            if (index >= 0) assertEquals(stage, Stage.route(index));
        }
        for (Stage side : new Stage[] {Stage.HUB, Stage.ARRIVAL, Stage.DESERT, Stage.NIGHT_VISION, Stage.RED_FACE})
            assertEquals(-1, Stage.storyIndex(side));
    }

    @Test
    void nextRules() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors scene shadow_corridor", "tick 150");
            assertTrue(play.run("/2doors next").contains("Loading Flesh Tunnel"));
            play.run("tick 150", "/2doors scene desert", "tick 150");
            // Desert is off the story list, so next goes by the completed count and still leads to
            // Flesh Tunnel.
            assertTrue(play.run("/2doors next").contains("Loading Flesh Tunnel"), "off the story list: the completed count");
            play.run("tick 150", "/2doors scene final_void", "tick 150");
            // At the last stage next refuses instead of wrapping or repeating.
            assertTrue(play.run("/2doors next").contains("[Player] chat: You are already at the final scene."));
            assertTrue(play.run("/2doors status").contains("chat: final_void · completed scenes: 28"));
        }
    }

    @Test
    void operatorOnly() throws Exception {
        try (Play play = new Play()) {
            // The console now acts as bob, who joined but is not an operator.
            play.run("/2doors scene hub", "tick 80", "login bob", "/2doors join Player");
            assertTrue(play.run("/2doors next").contains(NOT_OP));
            assertTrue(play.run("/2doors scene giants").contains(NOT_OP));
            assertTrue(play.run("/2doors rescue").contains(NOT_OP));
            // For bob, /twodoors doors is not even a known command.
            assertTrue(play.run("/twodoors doors desert giants").contains("chat: Unknown or incomplete command"));
            play.run("tick 100");
            // None of bob's commands changed the journey: still hub, with no completed scenes.
            assertTrue(play.run("/2doors status").contains("[bob] chat: hub · completed scenes: 0 · players: 2"));
            assertTrue(play.run("where").startsWith("bob at twodoors:hub"));
        }
    }

    @Test
    void doorsRefused() throws Exception {
        try (Play play = new Play()) {
            // Outside the door lobby even a valid pair is refused.
            assertTrue(play.run("/twodoors doors desert giants").contains(INVALID), "not in the hub");
            play.run("/2doors scene shadow_corridor", "tick 150", "/2doors scene hub", "tick 150");
            for (String pair : new String[] {"desert desert", "hub desert", "arrival desert", "nowhere desert", "desert giants", "night_vision desert"})
                assertTrue(play.run("/twodoors doors " + pair).contains(INVALID), pair);
            // freakity with desert is accepted without a chat line.
            assertFalse(play.run("/twodoors doors freakity desert").contains("chat:"));
            play.run("/2doors scene black_house", "tick 150", "/2doors scene hub", "tick 150");
            // After black_house the party is a doorman-player party, and a pair with red_face is
            // refused.
            assertTrue(play.run("/twodoors doors desert red_face").contains(INVALID), "doorman-player party");
        }
    }
}
