/*
 * Drives a running game through Play, a console that takes lines such as "/2doors start", "tick",
 * "look", "click" and "drawn" and returns what they print, then asserts on that text. Static
 * helpers parse the output (at, door, drawn), advance scenes, and reach game objects by reflection
 * through classes loaded from play.loader(). Each test opens its own Play in try-with-resources,
 * so no world outlives its test.
 */
package com.evtenia.twodoors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ClientTest {
    /**
     * Matches three signed decimals with a fraction part; a coordinate printed without a decimal
     * point would not match.
     */
    private static final Pattern AT = Pattern.compile("(-?\\d+\\.\\d+) (-?\\d+\\.\\d+) (-?\\d+\\.\\d+)");

    /** Where the first line of the output naming that text stands: "x y z". */
    static String at(String out, String text) {
        // Fails with the whole output when no line contains the text, so a missing entity shows
        // what was printed instead.
        Matcher m = AT.matcher(out.lines().filter(l -> l.contains(text)).findFirst().orElseThrow(() -> new AssertionError(text + " in " + out)));
        // find rather than matches: the coordinates may sit anywhere on the line after the name.
        assertTrue(m.find());
        return m.group(1) + " " + m.group(2) + " " + m.group(3);
    }

    /** The lower door block of the story portal in the output of "near". */
    static String door(String near) {
        // x and z are floored and y is lowered by one: "-2.50 66.00 10.50" gives "-3 65 10", the
        // block the click commands expect.
        String[] p = at(near, "twodoors:story_portal").split(" ");
        return (int) Math.floor(Double.parseDouble(p[0])) + " " + (int) (Double.parseDouble(p[1]) - 1) + " " + (int) Math.floor(Double.parseDouble(p[2]));
    }

    /** Vertices drawn under a render type name in the output of "drawn", 0 when none. */
    static int drawn(String out, String type) {
        // Each matching line ends in a vertex count and all matching lines add up, e.g. lines
        // ending 96 and 48 give 144; the prefix match also counts longer type names that start
        // with the same text.
        return out.lines().filter(l -> l.startsWith("drawn: " + type)).mapToInt(l -> Integer.parseInt(l.substring(l.lastIndexOf(' ') + 1))).sum();
    }

    /** What a frame draws once the player has turned (to a yaw and pitch, or toward a point) and the client's view has followed. */
    static String seen(Play play, String look) { return play.run("look " + look, "tick", "drawn"); }

    /**
     * The trailing space in the awaited text keeps one stage id from matching a longer id that
     * begins with it.
     */
    static void scene(Play play, String stage) {
        play.run("/2doors scene " + stage);
        play.await("where", "at twodoors:" + stage + " ");
    }

    /** Clicks both arrival doors; one opens and the other stays locked: returns {open, locked} as "x 65 8". */
    static String[] arrivalDoors(Play play) {
        // Waits for the arrival stage, then ticks 60 before walking up to the doors and clicking
        // both.
        play.await("where", "at twodoors:arrival");
        play.run("tick 60", "move 0.5 65 6.5", "click -3 65 8", "click 3 65 8", "tick 20");
        // Only the left door's state is read; the other door is taken to be the locked one.
        boolean left = play.run("block -3 65 8").contains("open=true");
        return left ? new String[] {"-3 65 8", "3 65 8"} : new String[] {"3 65 8", "-3 65 8"};
    }

    static Object make(Class<?> type, Object... args) throws Exception {
        try {
            return type.getConstructors()[0].newInstance(args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Unwrapping the cause lets assertThrows see the constructor's own exception, such as
            // IllegalArgumentException, instead of the reflection wrapper.
            throw (Exception) e.getCause();
        }
    }

    static Object client(Play play) throws Exception {
        return Play.call(play.loader().loadClass("net.minecraft.client.Minecraft"), "m_91087_");
    }

    static Object field(Object target, String name) throws Exception {
        // Reads a public field by name from the object's runtime class.
        return target.getClass().getField(name).get(target);
    }

    /** One- and two-line cues and the server's clock (the rewind flash: ItemsTest.rewind; the totem return: ItemsTest.returnTotem; the final freeze: finalMovementThroughTheKeys). */
    @Test
    void hud() throws Exception {
        try (Play play = new Play()) {
            // Ticks once after start so the player is placed before the scene changes.
            play.run("/2doors start", "tick 20");
            scene(play, "hide_arena");
            String near = play.await("near 64", "story_portal");
            // Clicking the locked portal door must show the lock cue after a single tick.
            assertTrue(play.run("click " + door(near), "tick", "hud").contains("hud: DOOR IS LOCKED\n"));
            // Turns toward the horse and walks in; the minute cue must not show yet, only after
            // awaiting it.
            play.run("look " + at(near, "anatomical_horse"), "move 0.5 65 5", "tick 20");
            assertFalse(play.run("hud").contains("MINUTE"));
            // The cue is two HUD lines, printed in this order.
            assertTrue(play.await("hud", "MINUTE").contains("hud: 1 MINUTE\nhud: HIDE\n"));
        }
    }

    /** The client leaves a locked door the server manages alone: it neither opens it nor plays the door's sound. */
    @Test
    void managedDoors() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors start");
            String locked = arrivalDoors(play)[1];
            // Clicking the locked door must not play the wooden door sound on the client; out is
            // passed so a failure prints it.
            String out = play.run("click " + locked, "tick");
            assertFalse(out.contains("sound: minecraft:block.wooden_door"), out);
        }
    }

    /** Each renderer, shader, sky, fog and view draws where its room is. */
    @Test
    void drawing() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors start");
            // The story portal draws what is behind its door once the door is open, seen only when facing it.
            String proxy = "entity_cutout_no_cull[twodoors:textures/entity/proxies/unknown.png]", white = "entity_cutout_no_cull[minecraft:textures/block/white_concrete.png]";
            play.await("where", "at twodoors:arrival");
            // Before any door opens, nothing draws with the proxy texture.
            assertEquals(0, drawn(play.run("drawn"), proxy));
            int x = Integer.parseInt(arrivalDoors(play)[0].split(" ")[0]);
            // Yaw 180 turns away from the doors, so the view behind the open door draws nothing.
            assertEquals(0, drawn(seen(play, "180 0"), proxy));
            // Looking at the open door's centre, x + 0.5 at height 66 and z 9, draws proxy
            // vertices.
            assertTrue(drawn(seen(play, (x + 0.5) + " 66 9"), proxy) > 0);
            scene(play, "giants");
            String out = play.run("tick 20", "drawn");
            assertTrue(drawn(out, white) > 0, out);
            // The giants stage draws white concrete and no sky.
            assertFalse(out.contains("drawn: sky"), out);
            // The court: per lane two players (one model triangle each) with their rackets (144 vertices), and the ball (640).
            scene(play, "eastern_town");
            play.await("near 40", "court_ball");
            out = seen(play, "180 0");
            // Facing away from the court draws neither proxies nor white.
            assertEquals(0, drawn(out, proxy) + drawn(out, white), out);
            out = seen(play, "0.5 66 19.5");
            // Each player's proxy triangle prints 4 vertices, so the proxy count divided by 4 is
            // the player count.
            int players = drawn(out, proxy) / 4;
            assertTrue(players >= 2, out);
            // With 4 players: 2 lanes of one ball each and 4 rackets, so 2 × 640 + 4 × 144 = 1856
            // white vertices.
            assertEquals(players / 2 * 640 + players * 144, drawn(out, white), out);
            assertFalse(out.contains("drawn: clouds"), out);
            // The warning sign draws its own white panel, not the oak board every other sign draws.
            scene(play, "blood_village");
            play.run("move -34 65 20");
            // Walks next to the warning sign and looks at it from there.
            out = seen(play, "-35 65.5 20");
            assertTrue(drawn(out, white) > 0, out);
            assertEquals(0, drawn(out, "entity_solid[minecraft:textures/entity/signs/oak.png]"), out);
            scene(play, "living_terrain");
            assertTrue(play.run("tick 5", "drawn").contains("drawn: twodoors_living_giant["));
            scene(play, "end_island");
            assertTrue(play.run("tick 5", "drawn").contains("drawn: end_portal["));
            scene(play, "watcher_passage");
            // The watcher passage fog line is matched whole: start, end and its three colour
            // values.
            assertTrue(play.run("drawn").contains("fog: 3.0 10.0 0.00 0.00 0.00\n"));
            scene(play, "sunset_field");
            assertTrue(drawn(play.run("drawn"), "immediate:position_color") > 0);
            scene(play, "final_void");
            out = play.run("tick 5", "drawn");
            assertTrue(out.contains("drawn: twodoors_final_monitor["), out);
            assertTrue(out.contains("drawn: twodoors_final_keeper["), "the white giant through the keeper shader: " + out);
            assertFalse(out.contains("drawn: sky") || out.contains("drawn: clouds"), out);
            // The doorman seated on his stool after the scan room, and a player wearing the hat, drawn only when facing him (the peephole view: MixinsTest.drawing).
            scene(play, "living_forest");
            scene(play, "hub");
            out = play.run("hold minecraft:air", "tick 5", "drawn");
            assertTrue(drawn(out, proxy) > 0, out);
            assertEquals(24, drawn(out, "entity_cutout[minecraft:textures/atlas/blocks.png]"), out);
            // login switches the console to Bob, who joins and puts on the hat with use; "as
            // Player" then switches back and moves so Bob can be faced.
            play.run("login Bob", "/2doors join Player", "tick 40", "hold twodoors:doorman_hat", "use", "as Player", "tick 2", "move 0.5 65 6.5");
            String hat = "entity_cutout_no_cull[twodoors:textures/entity/doorman_hat.png]";
            // Yaw 0 pitch 0 looks away from Bob, so no hat vertices are drawn.
            assertEquals(0, drawn(seen(play, "0 0"), hat));
            // Looking at Bob's position, read from "near 20", must draw the hat.
            assertTrue(drawn(seen(play, at(play.run("near 20"), "player Bob")), hat) > 0);
            // The scanner's point cloud.
            scene(play, "scan_world");
            assertTrue(drawn(play.run("hold twodoors:scanner", "tick", "use", "tick 10", "drawn"), "immediate:position_color") > 0);
            // Gets the registered scanner item through SCANNER's get, then looks up its
            // twodoors:scan_angle property on the client.
            Object scanner = Play.call(play.loader().loadClass("com.evtenia.twodoors.Doors").getField("SCANNER").get(null), "get");
            Object angle = play.loader().loadClass("net.minecraft.resources.ResourceLocation").getConstructor(String.class, String.class).newInstance("twodoors", "scan_angle");
            assertTrue(Play.call(play.loader().loadClass("net.minecraft.client.renderer.item.ItemProperties"), "m_117829_", scanner, angle) != null);
        }
    }

    /** The sky-city clock turns day to night once the guardian has been met at the exit. */
    @Test
    void skyClock() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors start", "tick 20");
            scene(play, "sky_city");
            // The greedy leading .* makes the capture the last fog line of the output; with no fog
            // line the whole output is kept.
            String day = play.run("drawn").replaceAll("(?s).*(fog: [^\\n]*).*", "$1");
            play.run("move 0.5 65 36");
            String night = play.await("drawn", "fog: ").replaceAll("(?s).*(fog: [^\\n]*).*", "$1");
            // Up to 200 rounds of 10 ticks, 2000 ticks in all, for the fog to change; if it never
            // does, the asserts below fail with the last value.
            for (int i = 0; i < 200 && night.equals(day); i++) night = play.run("tick 10", "drawn").replaceAll("(?s).*(fog: [^\\n]*).*", "$1");
            assertTrue(day.contains("0.75 0.85 1.00"), day);
            assertTrue(night.contains("0.19 0.21 0.27"), night);
        }
    }

    /** The HUD messages' limits: string lengths, clamps on both ends or on decode only, and the managed-door count. */
    @Test
    void messageLimits() throws Exception {
        try (Play play = new Play()) {
            // The message classes come from the game's loader, so they pair with the
            // FriendlyByteBuf that buffer builds.
            ClassLoader cl = play.loader();
            Class<?> hud = cl.loadClass("com.evtenia.twodoors.network.Hud");
            Class<?> state = cl.loadClass(hud.getName() + "$State"), cue = cl.loadClass(hud.getName() + "$Cue"),
                    peek = cl.loadClass(hud.getName() + "$PeekView"), doors = cl.loadClass(hud.getName() + "$ManagedDoors");
            // Cue ticks: 500 is sent as 240, -5 as 0.
            Object c = make(cue, "twodoors:hub", "TOP", "", 1, 500);
            assertEquals(240, Play.call(Play.call(cue, "read", write(cl, c)), "ticks"));
            assertEquals(0, Play.call(Play.call(cue, "read", write(cl, make(cue, "d", "", "", 1, -5))), "ticks"));
            // State: a stage over 64 characters is refused; negative numbers written raw decode as 0.
            Exception big = assertThrows(Exception.class, () -> write(cl, make(state, "x".repeat(65), 0L, 0, true, false)));
            assertTrue(big.getMessage().startsWith("String too big"), big.getMessage());
            Object raw = buffer(cl);
            // Writes State's fields by hand in its wire order (stage, elapsed, scans, active,
            // exitUnlocked), so the negative values reach read unaltered and read must turn -7 and
            // -3 into 0.
            Play.call(raw, "m_130072_", "hub", 64);
            Play.call(raw, "m_130103_", -7L);
            Play.call(raw, "m_130130_", -3);
            Play.call(raw, "writeBoolean", true);
            Play.call(raw, "writeBoolean", true);
            assertEquals("State[stage=hub, elapsed=0, scans=0, active=true, exitUnlocked=true]", Play.call(state, "read", raw).toString());
            // Peek ticks are clamped only when read: 150 arrives as 100.
            Object p = make(peek, "twodoors:desert", 1.0, 2.0, 3.0, 150);
            assertEquals(100, Play.call(Play.call(peek, "read", write(cl, p)), "ticks"));
            // Managed doors: 0..64 positions; a count outside that fails to decode; the message keeps its own copy.
            Class<?> pos = cl.loadClass("net.minecraft.core.BlockPos");
            Object one = pos.getConstructor(int.class, int.class, int.class).newInstance(1, 65, 8);
            Object d = make(doors, "twodoors:hub", new java.util.ArrayList<>(List.of(one)));
            assertEquals(d, Play.call(doors, "read", write(cl, d)));
            // 65 positions, or a stage id of 129 characters, throw from the constructor itself,
            // unwrapped by make.
            assertThrows(IllegalArgumentException.class, () -> make(doors, "d", java.util.Collections.nCopies(65, one)));
            assertThrows(IllegalArgumentException.class, () -> make(doors, "d".repeat(129), List.of()));
            // Hand-written counts one past the top and below zero must both fail read with the
            // same message.
            for (int count : new int[] {65, -1}) {
                Object bad = buffer(cl);
                Play.call(bad, "m_130072_", "d", 128);
                Play.call(bad, "m_130130_", count);
                Exception e = assertThrows(Exception.class, () -> Play.call(doors, "read", bad));
                assertEquals("Invalid managed door count", e.getMessage());
            }
        }
    }

    static Object buffer(ClassLoader cl) throws Exception {
        // Unpooled.buffer gives a growable heap buffer; each call starts empty.
        Object bytes = Play.call(cl.loadClass("io.netty.buffer.Unpooled"), "buffer");
        return cl.loadClass("net.minecraft.network.FriendlyByteBuf").getConstructor(cl.loadClass("io.netty.buffer.ByteBuf")).newInstance(bytes);
    }

    static Object write(ClassLoader cl, Object message) throws Exception {
        Object out = buffer(cl);
        // Writing leaves the reader index at 0, so the returned buffer is ready for read.
        Play.call(message, "write", out);
        return out;
    }

    /** Story portals reach the client in their spawn data and, once changed, in the engine's message; views hold chunks forced. */
    @Test
    void portalsReachTheClient() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors start");
            play.await("where", "at twodoors:arrival");
            play.run("tick 60");
            // Before the doors are clicked, no portal is visible or lets the player through on
            // either side.
            String before = copies(play);
            assertFalse(before.contains("true"), before);
            arrivalDoors(play);
            String after = copies(play);
            // After one door opens, at least one portal is both visible and passable.
            assertTrue(after.contains("true true"), after);
            // A peephole view forces the chunks around the room it shows until the preview ends.
            scene(play, "hub");
            play.run("tick 200", "move -1.5 65 7", "look -1.5 65.5 10", "hold twodoors:peephole", "tick");
            // Clicking the peephole forces chunks, and after 100 ticks the preview has ended and
            // none remain forced.
            assertEquals(49, forced(play, "click -2 65 10 north"));
            assertEquals(0, forced(play, "tick 100"));
        }
    }

    /** Each story portal of the player's level as "visible, lets the player through, destination, axes", on the server then on its client copy; fails when they differ. */
    static String copies(Play play) throws Exception {
        Object mc = client(play), player = Play.call(mc, "serverPlayer");
        StringBuilder out = new StringBuilder();
        for (Object portal : (List<?>) Play.call(Play.call(player, "m_9236_"), "entityList")) {
            // Skips every entity that is not exactly the engine's Portal class.
            if (!portal.getClass().getName().equals("com.evtenia.twodoors.entity.Portal")) continue;
            String[] sides = new String[2];
            // Pairs each server portal with the client level's copy found through copyOf, then
            // reads the same five properties from both.
            Object[] both = {portal, Play.call(field(mc, "f_91073_"), "copyOf", portal)};
            for (int i = 0; i < 2; i++)
                sides[i] = Play.call(both[i], "isVisible") + " " + Play.call(both[i], "permitsClientPlayer", Play.call(player, "m_20148_")) + " "
                        + Play.call(both[i], "getDestPos") + " " + field(both[i], "axisW") + " " + field(both[i], "axisH") + "\n";
            // Any server/client mismatch fails here, before the line is added.
            assertEquals(sides[0], sides[1]);
            out.append(sides[0]);
        }
        return out.toString();
    }

    /** The chunks forced in all levels after typing the line. */
    static int forced(Play play, String line) throws Exception {
        play.run(line);
        int count = 0;
        // Sums forced chunks over every server level, not just the player's.
        for (Object level : (Iterable<?>) Play.call(Play.call(Play.call(client(play), "serverPlayer"), "m_20194_"), "m_129785_"))
            count += ((java.util.Set<?>) Play.call(level, "forcedChunks")).size();
        return count;
    }

    /** The movement keys from the console walk the player, until the final approach freezes them and only its walk moves the player. */
    @Test
    void finalMovementThroughTheKeys() throws Exception {
        try (Play play = new Play()) {
            scene(play, "final_void");
            assertTrue(play.run("press forward 5").contains("Player at twodoors:final_void 0.50 65.00 1.50 "));
            String where = play.run("where");
            // Polls up to 300 times, 10 ticks each, until the final approach turns the player away
            // from facing 0.0 0.0.
            for (int i = 0; i < 300 && where.contains("facing 0.0 0.0"); i++) where = play.run("tick 10", "where");
            double z = Double.parseDouble(at(where, "Player").split(" ")[2]);
            // After "press back 5", z is expected 1.0 beyond the z at the freeze, within 0.05.
            assertEquals(z + 1.0, Double.parseDouble(at(play.run("press back 5"), "Player").split(" ")[2]), 0.05, where);
        }
    }
}
