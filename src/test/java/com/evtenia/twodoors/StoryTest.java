/*
 * End-to-end JUnit tests of the story, played through a Play session. Each test opens a Play with
 * try-with-resources, sends it text commands (click, move, tick, block, where, hud, /2doors …) and
 * checks the text that run returns. A test enters a scene with /2doors start or /2doors scene,
 * then awaits a where or hud report before touching anything there. Two helpers cover the usual
 * door steps: openOne clicks both doors of a pair and finds the one that opened, and walkThrough
 * walks along z through a door's column and reports where the player ended up.
 */
package com.evtenia.twodoors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Story play: doors and portals, rooms, the hub doorman, death in a scene, the ending. */
class StoryTest {
    /** Clicks both doors of a pair and returns the x of the one that opened. */
    private static int openOne(Play play, int y, int z, int a, int b) {
        // Both doors are clicked before the 20 ticks pass, so the block states read next reflect
        // both clicks, not only the first.
        play.run("click " + a + " " + y + " " + z, "click " + b + " " + y + " " + z, "tick 20");
        boolean first = play.run("block " + a + " " + y + " " + z).contains("open=true");
        // Comparing the two booleans with != is an exclusive or, so the check fails when both
        // doors or neither report open=true.
        assertTrue(first != play.run("block " + b + " " + y + " " + z).contains("open=true"), "exactly one door opens");
        return first ? a : b;
    }

    /**
     * Centres the player on the door's column (x + 0.5) at z = from, then moves to z = to with x
     * and y unchanged, and ticks 5 so the crossing is handled. The output returned includes the
     * where report. For x 3, from 7 and to 10 the commands are "move 3.5 ~ 7", "move ~ ~ 10",
     * "tick 5" and "where".
     */
    private static String walkThrough(Play play, int x, double from, double to) {
        return play.run("move " + (x + 0.5) + " ~ " + from, "move ~ ~ " + to, "tick 5", "where");
    }

    @Test
    void doorsLeadFromArrivalThroughTheCorridorToTheNextStory() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors start");
            play.await("where", "twodoors:arrival");
            // After each arrival, 60 ticks pass before any door is touched, which matches the
            // post-move cooldown noted further down.
            play.run("tick 60", "move 0.5 65 6.5");
            int x = openOne(play, 65, 8, -3, 3);
            // The arrival pair is symmetric at -3 and 3, so -x is the door that stayed shut: if 3
            // opened, -3 is clicked, and the lock cue must show one tick later.
            assertTrue(play.run("click " + -x + " 65 8", "tick 1", "hud").contains("hud: DOOR IS LOCKED"), "the other arrival door is locked");
            assertTrue(walkThrough(play, x, 7, 10).contains("Player at twodoors:corridor"));
            // The corridor has a single door at (0, 65, 34), clicked from z 32.5 just in front of
            // it.
            play.run("tick 60", "move 0.5 65 32.5", "click 0 65 34");
            assertTrue(play.run("block 0 65 34").contains("open=true"));
            assertTrue(walkThrough(play, 0, 33, 36).contains("Player at twodoors:hub"));
            play.run("tick 60", "move 0.5 65 8.5");
            // The hub pair stands at -2 and 2 on z 10, closer together than the arrival pair.
            x = openOne(play, 65, 10, -2, 2);
            assertTrue(walkThrough(play, x, 9, 12).contains("Player at twodoors:wrong_door"));
            // After one pass through the hub, status names the current scene and counts one
            // completed scene.
            assertTrue(play.run("/2doors status").contains("wrong_door · completed scenes: 1"));
        }
    }

    @Test
    void doorGating() throws Exception {
        try (Play play = new Play()) {
            // The overworld entrance: the door opens for the party, not for a player outside it.
            play.run("login Bob", "as Player", "tick 20", "move 43.5 63 6.5");
            int x = openOne(play, 63, 8, 40, 46);
            // Exactly one of the doors at 40 and 46 opened, so the locked one is whichever x
            // openOne did not return.
            int locked = x == 40 ? 46 : 40;
            play.run("tick 40", "as Bob");
            assertTrue(walkThrough(play, x, 7, 10).contains("Bob at minecraft:overworld"), "no party, no crossing");
            assertTrue(play.run("/2doors status").contains("No active journey"));
            // A locked door answers with the cue and stays shut.
            play.run("as Player", "click " + locked + " 63 8", "tick 1");
            assertTrue(play.run("hud").contains("hud: DOOR IS LOCKED"));
            assertTrue(play.run("block " + locked + " 63 8").contains("open=false"));
            // A door closed again lets nobody through.
            play.run("move " + (x + 0.5) + " 63 6.5", "click " + x + " 63 8", "tick 2");
            assertTrue(play.run("block " + x + " 63 8").contains("open=false"));
            String walk = walkThrough(play, x, 7, 10);
            // The walk output is passed as the failure message, so a failure prints what the
            // crossing reported.
            assertTrue(walk.contains("blocked") && walk.contains("Player at minecraft:overworld"), walk);
            // A third click reopens the door, and the same walk now reaches the corridor.
            play.run("click " + x + " 63 8", "tick 2");
            assertTrue(walkThrough(play, x, 7, 10).contains("Player at twodoors:corridor"));
            // A late click on the entrance of a party that has gone on joins nobody to it.
            play.run("as Bob", "click " + x + " 63 8");
            assertTrue(play.run("/2doors status").contains("No active journey"));
            play.run("as Player", "tick 60", "move 0.5 65 32.5", "click 0 65 34");
            assertTrue(walkThrough(play, 0, 33, 36).contains("Player at twodoors:hub"), "the party's doors stay free");
        }
    }

    @Test
    void roomsAreBuiltFromTheirMapsBeforeThePartyArrives() throws Exception {
        try (Play play = new Play()) {
            // A second scene asked for while the first is still loading is refused with a message.
            assertTrue(play.run("/2doors scene corridor").contains("Loading The Corridor"));
            assertTrue(play.run("/2doors scene stop_house").contains("A scene is still loading"));
            play.await("where", "twodoors:corridor");
            // Blocks are read only once where reports the corridor, so these checks see the map as
            // it was placed.
            assertTrue(play.run("block 0 65 34").contains("birch_door[half=lower,facing=south"));
            assertTrue(play.run("block 0 64 20").contains("oak_planks"));
            assertTrue(play.run("block 2 65 10").contains("twodoors:iron_door_panel[facing=west]"), "iron door under a trapdoor");
            play.run("/2doors scene stop_house");
            // This await waits for the exact spawn coordinates, not only the dimension.
            play.await("where", "twodoors:stop_house 0.50 65.00 0.50");
            assertTrue(play.run("block 0 65 -4").contains("iron_door[half=lower"));
            play.run("/2doors scene flesh_tunnel");
            play.await("where", "twodoors:flesh_tunnel");
            // After 20 ticks the player still stands at y 65.00, which shows there is a floor
            // under the spawn point.
            assertTrue(play.run("tick 20", "where").contains("twodoors:flesh_tunnel 0.50 65.00 0.50"), "stands on the map's floor");
        }
    }

    @Test
    void hubDoormanTalksThenHandsTheGift() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors scene clown_corridor");
            play.await("where", "twodoors:clown_corridor");
            play.run("tick 40", "move 0.5 65 32.5", "click 0 65 34", "tick 20");
            // Sound lines appear in walkThrough's output, so the doorman's first line is checked
            // in the same text as the crossing.
            assertTrue(walkThrough(play, 0, 33, 36).contains("[Player] sound: twodoors:doorman.clown_corridor_back (voice)"), "his first line is heard");
            // The entity id is captured from the near 20 listing so the same doorman can be
            // clicked twice. His position is part of the pattern, so he must stand exactly there.
            Matcher m = Pattern.compile("entity (\\d+) twodoors:doorman at 0.50 65.00 9.50").matcher(play.run("near 20"));
            assertTrue(m.find(), "he stands before the doors after the clown corridor");
            play.run("move 0.5 65 7.5", "click entity " + m.group(1));
            // An empty inventory right after the first click shows that nothing is handed over
            // while he speaks.
            assertEquals("", play.run("inventory"), "nothing while he speaks");
            // After 130 ticks a second click plays the take line, and the peephole then appears in
            // the inventory.
            assertTrue(play.run("tick 130", "click entity " + m.group(1)).contains("[Player] sound: twodoors:doorman.take (voice)"), "then the line that gives");
            assertTrue(play.run("inventory").contains("1 twodoors:peephole"));
        }
    }

    @Test
    void deathWaitsForSurvivors() throws Exception {
        try (Play play = new Play()) {
            // Bob joins Player's party by name before the chase starts, so the scene command takes
            // both players into it.
            play.run("login Bob", "/2doors join Player", "as Player", "/2doors scene chase");
            play.await("where", "twodoors:chase");
            play.run("as Bob", "move 0.5 65 25", "as Player");
            play.await("where", "Player at twodoors:hub");
            // Bob's place is read only after await has seen Player in the hub.
            assertTrue(play.run("as Bob", "where").contains("Bob at twodoors:chase"), "the dead player waits for the survivor");
        }
    }

    @Test
    void thePearlInTheFinalVoidEndsTheJourney() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors scene final_void");
            play.await("where", "twodoors:final_void");
            // At 100 ticks, a pearl thrown with look 0 80 still leaves the player in the final
            // void. The output is the failure message.
            String early = play.run("tick 100", "hold minecraft:ender_pearl 2", "look 0 80", "use", "tick 10", "where");
            assertTrue(early.contains("Player at twodoors:final_void"), early);
            // The approach starts at the grab's end: the pearl then takes the party out before it lands.
            String still = play.run("tick 1500", "where");
            // Only the last where report is kept, from its last "Player at" onward, so later where
            // outputs can be compared with it whole.
            still = still.substring(still.lastIndexOf("Player at"));
            // Ticks in steps of 5, at most 100 times (500 ticks), until the where report stops
            // matching the one taken after tick 1500, that is, until the player moves.
            for (int i = 0; i < 100 && play.run("where").equals(still); i++) play.run("tick 5");
            // The second pearl is thrown as soon as that movement shows.
            play.run("look 0 80", "use", "tick 5");
            assertTrue(play.run("where").contains("Player at minecraft:overworld"));
            // 1900 more ticks pass before status must report that the journey is over.
            play.run("tick 1900");
            assertTrue(play.run("/2doors status").contains("No active journey"));
        }
    }

    @Test
    void theApproachCarriesThePartyOut() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors scene final_void");
            play.await("where", "Player at twodoors:final_void");
            // No pearl is used here: after 1750 ticks, the test only awaits the overworld.
            play.run("tick 1750");
            play.await("where", "Player at minecraft:overworld");
            play.run("tick 1900");
            assertTrue(play.run("/2doors status").contains("No active journey"));
        }
    }

    @Test
    void exitsAndReturnDoorsCarryAPlayerWalkingOutOfTheRoom() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors start");
            play.await("where", "twodoors:arrival");
            // An exit in the wall behind the arrival point, walked through northward. A side room
            // keeps the End as the next story.
            play.run("/2doors scene end_island");
            play.await("where", "twodoors:end_island");
            play.run("/2doors scene red_face");
            play.await("where", "twodoors:red_face");
            // The red_face exit is at (0, 65, -4), so the walk runs from z -2.5 to -5.5,
            // northward.
            play.run("tick 40", "move 0.5 65 -2.5", "click 0 65 -4");
            assertTrue(walkThrough(play, 0, -2.5, -5.5).contains("Player at twodoors:hub"));
            // After a side trip, the story door standing where the red side door stood leads on.
            play.run("/twodoors doors watcher_passage end_island", "tick 60", "move 0.5 65 8.5", "click 2 65 10", "tick 20");
            assertTrue(walkThrough(play, 2, 9, 12).contains("Player at twodoors:watcher_passage"));
            play.run("tick 60", "move 0.5 65 18.5", "click 0 65 20");
            // The way back from the watcher passage is not checked; only the hub door that follows
            // is.
            walkThrough(play, 0, 19, 22);
            assertTrue(play.run("tick 60", "move 0.5 65 8.5", "click -2 65 10", "tick 20", "block -2 65 10").contains("dark_oak_door[half=lower,facing=south,open=true"));
            assertTrue(walkThrough(play, -2, 9, 12).contains("Player at twodoors:end_island"));
            // The house's exit, rebuilt as an iron door, leads on to the green baby.
            play.run("/2doors scene stop_house");
            play.await("where", "twodoors:stop_house");
            // 1200 ticks pass in the stop house before its exit is clicked.
            play.run("tick 1200", "move 0.5 65 -2.5", "click 0 65 -4");
            assertTrue(walkThrough(play, 0, -2.5, -5.5).contains("Player at twodoors:green_baby"));
            // The return doors in a north wall: three doors' and the hub's white door on a rescue.
            play.run("/2doors scene three_doors");
            play.await("where", "twodoors:three_doors");
            // The three_doors return door at (0, 65, -2) is walked through from z -0.5 to -3.5.
            play.run("tick 60", "move 0.5 65 -0.5", "click 0 65 -2");
            assertTrue(walkThrough(play, 0, -0.5, -3.5).contains("Player at twodoors:hub"));
            play.run("/2doors scene chair_maze");
            play.await("where", "twodoors:chair_maze");
            play.run("/2doors scene hub");
            play.await("hud", "Return through the white door");
            play.run("tick 40"); // doors wait out the party's cooldown after a move
            // The same north-wall walk from the hub now leads back to chair_maze.
            assertTrue(walkThrough(play, 0, -0.5, -3.5).contains("Player at twodoors:chair_maze"));
        }
    }
}
