/*
 * Loads every stage and checks what appears, then plays scripted events in chosen stages and
 * checks how the room and motion readers fail on bad resources. Stage tests use arrive to start a
 * new world already in the stage and drive it with console lines and ticks. The reader tests call
 * the private static read of the world classes by reflection and compare the failure type or
 * message.
 */
package com.evtenia.twodoors;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import com.evtenia.twodoors.world.Stage;
import org.junit.jupiter.api.Test;

class ScenesTest {
    /** What `near 200` shows of each stage's actors and structures soon after arrival. */
    private static final Map<String, String[]> ACTORS = Map.ofEntries(
            Map.entry("corridor", new String[]{"slot cabeza_payaso"}), Map.entry("wrong_door", new String[]{"slot cave_watcher"}),
            Map.entry("eastern_town", new String[]{"slot tall_villager", "slot court_ball"}),
            Map.entry("sky_city", new String[]{"slot humanoide_blanco"}), Map.entry("hide_arena", new String[]{"slot anatomical_horse"}),
            Map.entry("clown_corridor", new String[]{"slot clown"}), Map.entry("white_maze", new String[]{"slot pyramid_head"}),
            Map.entry("desert", new String[]{"slot desert_stalker"}), Map.entry("pink_cave", new String[]{"slot rostro_cueva_rosa"}),
            Map.entry("giants", new String[]{"slot giant_humanoid"}), Map.entry("shadow_corridor", new String[]{"slot shadow_figure"}),
            Map.entry("flesh_tunnel", new String[]{"slot flesh_eye", "slot flesh_mouth"}),
            Map.entry("scan_world", new String[]{"slot invisible_watcher", "minecraft:glow_item_frame"}),
            Map.entry("living_forest", new String[]{"slot forest_birch", "slot forest_water"}),
            Map.entry("sunset_field", new String[]{"slot blue_worm"}), Map.entry("head_countdown", new String[]{"slot cara_cuenta"}),
            Map.entry("stop_house", new String[]{"slot stop_clown", "slot nino_negro"}),
            Map.entry("green_baby", new String[]{"slot green_skeleton_baby", "twodoors:doorman"}),
            Map.entry("chase", new String[]{"slot tunnel_chaser"}), Map.entry("end_island", new String[]{"slot purple_creature"}),
            Map.entry("backroom_village", new String[]{"slot criatura_morada", "minecraft:item"}),
            Map.entry("chair_maze", new String[]{"slot cono_helado", "twodoors:doorman"}),
            Map.entry("black_house", new String[]{"slot black_suit_man", "slot sun_painting"}),
            Map.entry("portrait_house", new String[]{"slot portrait_face", "slot humanoide_casa", "slot figura_celeste"}),
            Map.entry("carnival", new String[]{"slot apendices_azules", "twodoors:mirror"}), Map.entry("blood_village", new String[]{"slot blood_dog"}),
            Map.entry("living_terrain", new String[]{"twodoors:moving_structure"}), Map.entry("final_void", new String[]{"slot white_giant"}),
            Map.entry("red_face", new String[]{"slot cara_roja"}), Map.entry("watcher_passage", new String[]{"slot humanoide_palido"}),
            Map.entry("smiling_chamber", new String[]{"slot rostro_sonriente_oscuro"}));

    @Test
    void everyStage() throws Exception {
        try (Play play = new Play()) {
            // All stages load one after another in a single world, so each load starts from the
            // previous stage.
            for (Stage stage : Stage.values()) {
                String loaded = play.run("/2doors scene " + stage.id);
                // NIGHT_VISION is expected to be refused as an unknown scene and is skipped.
                if (stage == Stage.NIGHT_VISION) {
                    assertTrue(loaded.contains("Unknown scene"), loaded);
                    continue;
                }
                assertTrue(loaded.contains("chat: Loading " + stage.title), loaded);
                // The trailing space stops a stage id from matching a longer id that begins with
                // it.
                play.await("where", "at twodoors:" + stage.id + " ");
                String seen = play.run("tick 30", "near 200", "hud", "/2doors status");
                assertFalse(seen.contains("error:"), stage.id + ": " + seen);
                // The status line must name the stage, showing it is the current scene.
                assertTrue(seen.contains("chat: " + stage.id + " · completed"), seen);
                // Stages not in ACTORS get an empty array, so only the load and the error check
                // apply.
                for (String actor : ACTORS.getOrDefault(stage.id, new String[0])) assertTrue(seen.contains(actor), stage.id + ": " + seen);
            }
        }
    }

    /** A new world whose party has just arrived in that stage. */
    private static Play arrive(String id) throws Exception {
        Play play = new Play();
        play.run("/2doors scene " + id);
        // The caller owns and must close the returned Play.
        play.await("where", "at twodoors:" + id + " ");
        return play;
    }

    @Test
    void timedExitShowsAfterItsDelay() throws Exception {
        try (Play play = arrive("sky_city")) {
            // Two ticks after arrival there is no door at the exit.
            assertFalse(play.run("tick 2", "block 0 65 40").contains("door"));
            play.run("tick 1200");
            // After 1200 more ticks the birch door's lower half stands there.
            assertTrue(play.run("block 0 65 40").contains("birch_door[half=lower"));
            play.run("click 0 65 40 north");
            assertTrue(play.run("block 0 65 40").contains("open=true"));
        }
    }

    @Test
    void untimedExitsWaitForTheirScene() throws Exception {
        try (Play play = arrive("corridor")) {
            // Clicked right away, the corridor's exit answers with the locked cue.
            assertTrue(play.run("click 0 65 34 north", "tick 1", "hud").contains("hud: DOOR IS LOCKED"));
            play.run("tick 60", "click 0 65 34 north");
            assertTrue(play.run("block 0 65 34").contains("open=true"));
        }
        try (Play play = arrive("green_baby")) {
            assertTrue(play.run("click 2 65 6 south", "tick 1", "hud").contains("hud: DOOR IS LOCKED"));
            // The baby reaches its mark and grows; the doorman leaves, and the teal door opens.
            play.run("tick 1500");
            String near = play.run("near 30");
            // The doorman and the baby are both gone within 30 blocks before the door is tried.
            assertFalse(near.contains("green_skeleton_baby") || near.contains("twodoors:doorman"), near);
            play.run("click 2 65 6 south");
            assertTrue(play.run("block 2 65 6").contains("open=true"));
        }
    }

    @Test
    void sceneFlagsUnlockExits() throws Exception {
        try (Play play = arrive("black_house")) {
            assertFalse(play.run("block 0 65 -4").contains("door"));
            // The man in the black suit is seen from across the room; he comes, and the exit shows.
            play.run("move -12 65 10", "move -12 65 15", "move 0.5 65 17", "tick 200");
            assertTrue(play.run("near 40").contains("slot black_suit_man"));
            assertTrue(play.run("block 0 65 -4").contains("door[half=lower"));
        }
        try (Play play = arrive("hide_arena")) {
            // Seen by the horse, then hidden in the shed until the hide clock runs out.
            play.run("move 0.5 65 4", "tick 5", "move 13 65 -2.5", "move 15.5 65 -2.5", "move 18.5 65 0.5");
            // 800 ticks into hiding the hud shows one minute left.
            assertTrue(play.run("tick 800", "hud").contains("hud: 1 MINUTE"));
            // While the clock runs, the exit is still locked.
            assertTrue(play.run("click 0 65 22 north", "tick 1", "hud").contains("hud: DOOR IS LOCKED"));
            play.run("tick 1300", "click 0 65 22 north");
            // The player has stayed in the shed at x 18.50; clicking the door does not move them.
            assertTrue(play.run("where").contains("at twodoors:hide_arena 18.50"));
            assertTrue(play.run("block 0 65 22").contains("open=true"));
        }
    }

    @Test
    void scriptedFiguresAct() throws Exception {
        try (Play play = arrive("stop_house")) {
            // Upstairs within reach of the clown: STOP, then a step is a failure and the chase.
            play.run("move -1.5 65 1", "move -1.5 72 15.5", "move -8 72 22", "tick 25");
            assertTrue(play.run("hud").contains("hud: STOP"));
            // A move while STOP is shown counts as a failure.
            play.run("tick 45", "move -8 72 18", "tick 2");
            assertTrue(play.run("hud").contains("hud: YOU FAILED"));
            assertFalse(play.run("tick 40", "hurt").contains("health 20.0"), "the chase reaches the player upstairs");
        }
        try (Play play = arrive("eastern_town")) {
            // Watched for ten seconds, the nearer court's players leave the rally and come.
            play.run("move 0.5 65 9", "tick 230");
            String near = play.run("near 12");
            // Within 12 blocks the tall villager is present and no court ball is, so the players
            // left the rally.
            assertTrue(near.contains("slot tall_villager") && !near.contains("court_ball"), near);
        }
    }

    private static Throwable read(Class<?> reader, String name, Object... extra) throws Exception {
        // With no extra argument the one-argument read(String) is chosen; with extras,
        // read(String, int).
        Class<?>[] types = extra.length == 0 ? new Class<?>[]{String.class} : new Class<?>[]{String.class, int.class};
        Method m = reader.getDeclaredMethod("read", types);
        m.setAccessible(true);
        Object[] args = new Object[extra.length + 1];
        args[0] = name;
        System.arraycopy(extra, 0, args, 1, extra.length);
        try {
            // A successful read must return something, and null means it loaded.
            assertNotNull(m.invoke(null, args));
            return null;
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            // Unwraps one more level when the thrown error has a cause, so checks see the root
            // failure.
            return t.getCause() == null ? t : t.getCause();
        }
    }

    /**
     * Null, a successful read, becomes "loaded"; a failure becomes its simple class name and
     * message.
     */
    private static String message(Throwable t) { return t == null ? "loaded" : t.getClass().getSimpleName() + ": " + t.getMessage(); }

    @Test
    void roomMapChecks() throws Exception {
        Class<?> rooms = Class.forName("com.evtenia.twodoors.world.Rooms");
        // Each named resource carries one defect, and the check compares the failure it produces.
        assertTrue(message(read(rooms, "test_ok")).equals("loaded"));
        assertTrue(message(read(rooms, "test_magic")).endsWith("Invalid original room header"));
        assertTrue(message(read(rooms, "test_palette")).endsWith("Invalid original room palette"));
        assertTrue(message(read(rooms, "test_size")).endsWith("Invalid original room size"));
        assertTrue(message(read(rooms, "test_index")).endsWith("Invalid palette index"));
        assertTrue(message(read(rooms, "test_rotation")).startsWith("IllegalArgumentException"));
        assertTrue(message(read(rooms, "test_no_exit")).startsWith("NullPointerException"));
        assertTrue(message(read(rooms, "test_decoration")).endsWith("Unexpected decorative data"));
        assertTrue(message(read(rooms, "test_absent")).startsWith("NullPointerException"));
    }

    @Test
    void motionTableChecks() throws Exception {
        Class<?> motion = Class.forName("com.evtenia.twodoors.world.Motion");
        assertTrue(message(read(motion, "test_motion_ok", 2)).equals("loaded"));
        // The same motion read with 3 instead of 2 fails the length check.
        assertTrue(message(read(motion, "test_motion_ok", 3)).endsWith("Invalid scene motion length"));
        assertTrue(message(read(motion, "test_motion_quaternion", 2)).endsWith("Invalid scene rotation or scale"));
        assertTrue(message(read(motion, "test_motion_scale", 2)).endsWith("Invalid scene rotation or scale"));
        assertTrue(message(read(motion, "test_motion_channels", 2)).endsWith("Invalid scene transform channels"));
        assertTrue(message(read(motion, "test_motion_nan", 2)).endsWith("Invalid scene transform"));
        // A missing motion names itself in the message.
        assertTrue(message(read(motion, "test_motion_absent", 2)).endsWith("Missing scene motion test_motion_absent"));
    }

    /** Eastern town's iron doors: a plate beside one opens it while the player stands there and shuts it once they have gone. */
    @Test
    void plateDoors() throws Exception {
        try (Play play = arrive("eastern_town")) {
            assertTrue(play.run("block 0 65 10").contains("open=false"));
            // Stepping onto the plate opens and powers the door at once.
            assertTrue(play.run("move 0.5 65 9.5", "block 0 65 10").contains("open=true,hinge=left,powered=true"));
            play.run("move 0.5 65 12", "move 1.5 65 12", "tick 30");
            // After walking off and 30 ticks, the door is shut and unpowered again.
            assertTrue(play.run("block 0 65 10").contains("open=false,hinge=left,powered=false"));
            String walk = play.run("move 1.5 65 49", "move 0.5 65 49", "move 0.5 65 53");
            // The final position proves the walk passed through the doors unblocked, ending at z
            // 53.00 facing 0 0.
            assertTrue(walk.endsWith("Player at twodoors:eastern_town 0.50 65.00 53.00 facing 0.0 0.0\n"), walk);
        }
    }

    @Test
    void theBloodDogBreaksThroughUnderTheLanding() throws Exception {
        try (Play play = arrive("blood_village")) {
            // Seen at the sign, the dog hunts; from the landing upstairs, out of its sight, it comes up through the floor
            // and, risen (breach ticks 80-99), bites a player at the hole's edge.
            play.run("move -7.5 65 0.5", "move -33 65 16", "tick 2", "move -7.5 65 0.5", "move 0.5 65 0.5", "move 8.5 65 21.5", "move 8.5 ~ 8.5");
            // The landing floor at 1 71 6 is still intact before the player reaches the hole's
            // edge.
            assertTrue(play.run("block 1 71 6").contains("spruce_planks"));
            play.run("move 6.5 ~ 4.5", "move 4.3 ~ 6.5");
            // Waits until the floor block has been broken through.
            play.await("block 1 71 6", "minecraft:air");
            String near = play.run("near 20");
            // The dog stands at x 1.50 and z 6.50 under the hole, at whatever height it has
            // reached.
            assertTrue(near.matches("(?s).*at 1\\.50 [0-9.]+ 6\\.50 slot blood_dog.*"), near);
            // Fifty ticks later the player at the edge has lost health.
            assertFalse(play.run("tick 50", "hurt").contains("health 20.0"));
        }
    }

    @Test
    void theLivingForestLetsAPartyThroughToItsExit() throws Exception {
        try (Play play = arrive("living_forest")) {
            // The mimics hunt from 480 but cannot follow under the crowns: they strike a player at the wood's edge, not one
            // inside it; the exit shows at 1200.
            play.run("move 0.5 65 40", "tick 550");
            // At the wood's edge, z 18, the player is hurt within 20 ticks.
            assertFalse(play.run("move 0.5 65 18", "tick 20", "hurt").contains("health 20.0"));
            play.run("move 0.5 65 40", "tick 600");
            // Inside the wood at z 40, 600 more ticks leave health at 20.
            assertTrue(play.run("hurt").contains("health 20.0"));
            play.run("move 0.5 65 65", "click 0 65 66 north", "tick 5", "move 0.5 65 67", "tick 5");
            // Walking through the exit door takes the player to the hub.
            assertTrue(play.run("where").contains("Player at twodoors:hub"));
        }
    }
}
