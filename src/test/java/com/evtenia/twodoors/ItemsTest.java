/*
 * Drives the mod's items through the in-process console harness, one scenario per test, each on a
 * new temporary world that try-with-resources closes. Every step is a console line given to
 * Play.run, and the assertions search the joined printed output. That output is passed as the
 * failure message, so a failed check shows the whole transcript. State carries across run calls
 * within a test, so line order matters: ticks must pass before cooldowns, fades or scene loads are
 * checked, and the acting player changes only with "login" or "as".
 */
package com.evtenia.twodoors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ItemsTest {
    /** Entrance doors by the spawn, joined by a click, walked through, and placed again by the invitation. */
    @Test
    void entrance() throws Exception {
        try (Play play = new Play()) {
            // Both doors of the entrance pair exist before anyone logs in: the lower half at 40 63
            // 8 and the upper half of the other door at 46 64 8.
            String out = play.run("block 40 63 8", "block 46 64 8");
            assertTrue(out.contains("block 40 63 8: minecraft:mangrove_door[half=lower"), out);
            assertTrue(out.contains("block 46 64 8: minecraft:warped_door[half=upper"), out);
            // Clicking the door while holding a wall tile joins Bob to the party, and the block in
            // front turns to air rather than taking the tile; the status line then counts two
            // players.
            out = play.run("login Bob", "move 40.5 63 6.5", "hold twodoors:wall_tile", "click 40 63 8 north", "block 40 63 7", "/2doors status");
            assertTrue(out.contains("block 40 63 7: minecraft:air"), out);
            assertTrue(out.contains("[Bob] chat: arrival · completed scenes: 0 · players: 2"), out);
            // Which of the two doors opens is random per party: a locked one answers with a cue.
            int x = play.run("tick", "hud").contains("DOOR IS LOCKED") ? 46 : 40;
            // The first click hit the locked door at 40, so Bob walks to the other door and clicks
            // it before stepping through.
            if (x == 46) play.run("move 46.5 63 6.5", "click 46 63 8 north");
            // Five ticks let the door open, stepping into the door's block starts the walk, and
            // twenty more ticks complete it before "where" is read.
            assertTrue(play.run("tick 5", "move " + x + ".5 63 8.5", "tick 20", "where").contains("Bob at twodoors:corridor"));
            // The doors expire while nobody is in the overworld; the invitation places them again at once.
            out = play.run("tick 6000", "as Player", "/2doors leave", "block 40 63 8",
                    "hold twodoors:invitation", "use", "block 40 63 8");
            // The trailing newline makes the check match only when the block is exactly air after
            // 6000 ticks with both players gone from the overworld.
            assertTrue(out.contains("block 40 63 8: minecraft:air\n"), out);
            assertTrue(out.contains("block 40 63 8: minecraft:mangrove_door[half=lower"), out);
        }
    }

    /** The scanner taken from the scan world's frame shows the sweep; a second scan too soon and one elsewhere are refused. */
    @Test
    void scanner() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors start", "tick 20", "/2doors scene scan_world", "tick 200", "move 0.5 65 4");
            // The greedy leading pattern keeps the id of the last glow item frame listed; if none
            // is listed, nothing is replaced, the whole listing is returned and the click that
            // follows fails.
            String frame = play.run("near 10").replaceAll("(?s).*entity (\\d+) minecraft:glow_item_frame.*", "$1");
            play.run("click entity " + frame, "tick");
            // Two uses two ticks apart: the first starts the sweep and the second falls inside the
            // cooldown.
            String out = play.run("use", "tick 2", "hud", "use");
            // The expected text pins the exact order: the use is consumed, the sweep sound plays,
            // the hud shows the label and 7% after two ticks, and then the second use fails.
            assertTrue(out.contains("use: CONSUME\n[Player] sound: twodoors:scanner.sweep (player)\nhud: Scanning: \nhud: 7%\nuse: FAIL"), out);
            // Forty-five more ticks end the cooldown, so the next use is consumed again.
            assertTrue(play.run("tick 45", "use").contains("use: CONSUME"));
            play.run("/2doors scene hub", "tick 200", "hold twodoors:scanner", "tick");
            // In the hub the same scanner is refused, so the scan works only in the scan world.
            assertTrue(play.run("use").contains("use: FAIL"));
        }
    }

    /** The peephole previews a hub door: the player stays put and unhurt; three uses, refusals not counted. */
    @Test
    void peephole() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors start", "tick 20", "/2doors scene hub", "tick 200", "move -1.5 65 7", "hold twodoors:peephole", "tick");
            // Used at the ceiling: refused, and not counted.
            assertFalse(play.run("look 0 -80", "use", "tick 50", "hud").contains("NO MORE USES"));
            // The hurt, the move and the second click all happen during the preview; the asserts
            // below show the health still 20 and the player still at z 7.00.
            String out = play.run("look -1.5 65.5 10", "click -2 65 10 north", "hurt 5", "move -1.5 65 5", "click -2 65 10 north");
            assertTrue(out.contains("health 20.0"), out);
            assertTrue(out.contains("[Player] sound: twodoors:peephole.use (player)"), out);
            assertTrue(out.contains("Player at twodoors:hub -1.50 65.00 7.00"), out);
            // Ninety ticks later the preview is over, and the same hurt takes health from 20 to
            // 15.
            assertTrue(play.run("tick 90", "hurt 5").contains("health 15.0"));
            // Two more previews, each allowed 100 ticks to finish; the hud still has no no-uses
            // cue afterwards.
            out = play.run("click -2 65 10 north", "tick 100", "click -2 65 10 north", "tick 100", "hud");
            assertFalse(out.contains("NO MORE USES"), out);
            // The next click on the door shows the no-uses cue on the hud.
            assertTrue(play.run("click -2 65 10 north", "tick", "hud").contains("hud: NO MORE USES"));
        }
    }

    /** A rewind armed on the countdown door flashes the screen white, fading, and brings the party back to the hub where it stood. */
    @Test
    void rewind() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors start", "tick 20", "/2doors scene hub", "tick 200", "hold twodoors:rewind", "/twodoors doors freakity desert", "tick 40");
            // The pattern matches a fill of the whole 427 by 240 screen whose colour is white with
            // any two-digit alpha, drawn the tick after the armed door is clicked.
            assertTrue(play.run("move 2.5 65 7", "look 2.5 65.5 10", "click 2 65 10 north", "tick", "drawn").matches("(?s).*fill: 0 0 427 240 #[0-9a-f]{2}ffffff.*"));
            // Ten ticks later no drawn colour ends in ffffff at the end of a line, so the white
            // fill has gone.
            assertFalse(play.run("tick 10", "drawn").contains("ffffff\n"));
            String out = play.run("move 2.5 65 10.5", "tick 100", "where", "hud");
            assertTrue(out.contains("Player at twodoors:head_countdown"), out);
            assertTrue(out.contains(" SECONDS"), out);
            // After the countdown the player returns to the exact hub position where the rewind
            // was armed, 2.50 65.00 7.00.
            assertTrue(play.run("tick 330", "where").contains("Player at twodoors:hub 2.50 65.00 7.00"));
        }
    }

    /** The shotgun pushes the chaser back; a shot on cooldown is refused; eight shots use it up. */
    @Test
    void shotgun() throws Exception {
        try (Play play = new Play()) {
            play.run("hold twodoors:shotgun", "/2doors start", "tick 20", "/2doors scene chase", "tick 200");
            assertTrue(play.run("near 15").contains("tunnel_chaser"));
            String out = play.run("look -4.6 66 11.17", "use", "tick 3", "near 15", "use");
            assertTrue(out.contains("use: CONSUME"), out);
            // The chaser, standing where the player aimed, is found three ticks later with z
            // anywhere from 13.00 to 19.99.
            assertTrue(out.matches("(?s).*at -4\\.60 65\\.00 1[3-9]\\.\\d\\d slot tunnel_chaser.*"), out);
            // The second use comes right after the first, so it passes instead of firing.
            assertTrue(out.endsWith("use: PASS\n"), out);
            // Seven more shots spaced 26 ticks apart are each consumed, eight in all.
            for (int i = 0; i < 7; i++) assertTrue(play.run("tick 26", "use").contains("use: CONSUME"));
            // After the eighth shot the hand is empty, so the shotgun has been used up.
            assertTrue(play.run("drop").contains("holding nothing"));
        }
    }

    /** A death with a return totem takes the whole party to the hub and uses the totem up; the client shows it once the hub is drawn. */
    @Test
    void returnTotem() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors start", "tick 20", "login Bob", "/2doors join Player", "as Player", "/2doors scene chase", "tick 200");
            String out = play.run("hold twodoors:return_totem", "hurt 100", "tick 20", "where", "drop");
            // The client records the totem activation on the held item as one totem of undying.
            assertEquals("1 totem_of_undying", String.valueOf(Play.call(ClientTest.field(ClientTest.client(play), "f_91063_"), "itemActivation")));
            out += play.run("as Bob", "where");
            assertTrue(out.contains("Player at twodoors:hub"), out);
            // The drop is refused because the totem was consumed and the hand is empty.
            assertTrue(out.contains("drop: refused, holding nothing"), out);
            assertTrue(out.contains("Bob at twodoors:hub"), out);
        }
    }

    /** The doorman hat cannot be dropped and comes back after death. */
    @Test
    void hat() throws Exception {
        try (Play play = new Play()) {
            assertTrue(play.run("hold twodoors:doorman_hat", "drop").contains("drop: refused, holding 1 twodoors:doorman_hat"));
            String out = play.run("hurt 100", "near 5", "respawn", "tick", "drop");
            assertTrue(out.contains("chat: Player died"), out);
            // No dropped item entity lies near the death spot, so the hat was not dropped on
            // death.
            assertFalse(out.contains("minecraft:item"), out);
            assertTrue(out.contains("drop: refused, holding 1 twodoors:doorman_hat"), out);
            // A wall tile drops normally, which shows the refusal belongs to the hat.
            assertTrue(play.run("hold twodoors:wall_tile", "drop", "near 3").contains("minecraft:item"));
        }
    }
}
