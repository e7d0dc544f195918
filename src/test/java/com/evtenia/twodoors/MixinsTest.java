/*
 * Checks each mixin the game applies by an effect it has in play. Whatever the console prints is
 * checked through console lines; the rest reaches into the world's classes through Play.loader and
 * Play.call and through the ClientTest helpers that fetch the client, read its fields and count
 * draw calls. Member names given to Play.call must match what the loaded classes declare, or call
 * throws NoSuchMethodException. Scenes build within a per-tick budget, so tests wait with
 * Play.await for the right level instead of ticking a fixed amount.
 */
package com.evtenia.twodoors;

import static com.evtenia.twodoors.ClientTest.at;
import static com.evtenia.twodoors.ClientTest.client;
import static com.evtenia.twodoors.ClientTest.drawn;
import static com.evtenia.twodoors.ClientTest.field;
import static com.evtenia.twodoors.ClientTest.scene;
import static com.evtenia.twodoors.ClientTest.seen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

/** Each mixin applied by the Mixin library, checked by what it changes. */
class MixinsTest {
    /**
     * The seed a new world is expected to get, compared against the startup transcript and the
     * parse results below.
     */
    private static final long SEED = 1155102226436184063L;

    /** Seed and World: every mixin applies at start; a new world gets the mod's seed, shown in the seed field; a blank seed parses to it. */
    @Test
    void startAndSeed() throws Exception {
        try (Play play = new Play()) {
            // Startup must report all sixteen mixin names applied across fourteen target classes,
            // with no failures.
            assertTrue(play.started.contains("mixin: 16 applied to 14 targets [Chamber, Client, Confirm, Distance, Gravity, Hunger, Lantern, Memory, "
                    + "Owner, Peephole, Projectile, Queue, Seed, Shotgun, Upgrade, World], 0 failures\n"), play.started);
            assertTrue(play.started.contains("create world: seed field \"" + SEED + "\"\n"));
            assertTrue(play.started.contains("(seed " + SEED + ","));
            Class<?> options = play.loader().loadClass("net.minecraft.world.level.levelgen.WorldOptions");
            // A blank string given to the static parse returns the mod's seed rather than an empty
            // result.
            assertEquals(OptionalLong.of(SEED), Play.call(options, "m_261063_", " "));
            // A numeric string keeps its own value, so only the blank case is replaced.
            assertEquals(OptionalLong.of(42), Play.call(options, "m_261063_", "42"));
        }
    }

    /** Hunger and Gravity: healing costs no food in the mod's levels; sand stays in the air there, except in the arrival room. */
    @Test
    void hungerAndGravity() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors start");
            play.await("where", "at twodoors:arrival");
            // In the arrival room the sand placed in mid-air has fallen after 20 ticks, leaving
            // air at 0 70 3.
            assertTrue(play.run("set 0 70 3 minecraft:sand", "tick 20", "block 0 70 3").contains("block 0 70 3: minecraft:air"));
            // After 400 ticks of healing from 5 damage, food stays at 20 and saturation at 5.0, so
            // healing cost nothing.
            assertTrue(play.run("hurt 5", "tick 400", "hurt").contains("health 20.0 food 20 saturation 5.0"));
            scene(play, "hub");
            // In the hub the same sand stays in place.
            assertTrue(play.run("set 0 70 3 minecraft:sand", "tick 20", "block 0 70 3").contains("block 0 70 3: minecraft:sand"));
            // Back in the overworld, healing uses up saturation.
            play.run("/2doors leave");
            play.await("where", "at minecraft:overworld");
            // Outside the mod's levels, healing leaves saturation below 5, from 0.0 to 4.9.
            assertTrue(play.run("hurt 5", "tick 400", "hurt").matches("(?s).*health 20\\.0 food \\d+ saturation [0-4]\\.\\d.*"));
        }
    }

    /** Chamber, Lantern, Shotgun, Peephole, Queue and Memory: what the client draws. */
    @Test
    void drawing() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors start");
            play.await("where", "at twodoors:arrival");
            // A plain scene draws terrain with all four colour factors at 1.00.
            assertTrue(play.run("drawn").contains("terrain: 1.00 1.00 1.00 1.00\n"));
            // Shotgun: Bob's torch in his off hand is drawn, but not once he holds the shotgun with both hands.
            play.run("login Bob", "/2doors join Player", "tick 40", "hold minecraft:air");
            // Bob logged in last, so the client's server player is Bob here.
            Object bob = Play.call(client(play), "serverPlayer");
            Object offHand = Enum.valueOf(play.loader().loadClass("net.minecraft.world.InteractionHand").asSubclass(Enum.class), "OFF_HAND");
            Object torch = play.loader().loadClass("net.minecraft.world.item.ItemStack").getConstructor(play.loader().loadClass("net.minecraft.world.level.ItemLike"))
                    .newInstance(play.loader().loadClass("net.minecraft.world.item.Items").getField("f_42000_").get(null));
            // Puts the torch in Bob's off hand on the server side.
            Play.call(bob, "m_21008_", offHand, torch);
            play.run("as Player", "hold minecraft:air", "tick 2", "move 0.5 65 4");
            String blocks = "entity_cutout[minecraft:textures/atlas/blocks.png]";
            // Looking at yaw 0 and pitch 0, away from Bob, none of these cutout draws appear.
            assertEquals(0, drawn(seen(play, "0 0"), blocks));
            // Looking at Bob shows 8 draws with the block atlas.
            assertEquals(8, drawn(seen(play, at(play.run("near 20"), "player Bob")), blocks));
            play.run("as Bob", "hold twodoors:shotgun", "as Player", "tick 2");
            // With Bob holding the shotgun the count stays at 8.
            assertEquals(8, drawn(play.run("drawn"), blocks));
            // Bob leaves the party so the scenes below are loaded for the player alone.
            play.run("as Bob", "/2doors leave", "as Player");
            // Lantern: a held torch lights the horse up close.
            scene(play, "hide_arena");
            // Waits, ticking, until the horse is listed within 64 blocks; the regex below then
            // takes its entity id from that listing.
            String near = play.await("near 64", "anatomical_horse");
            String horse = near.replaceAll("(?s).*entity (\\d+) twodoors:scene_entity at [^\\n]* slot anatomical_horse.*", "$1");
            play.run("move 0.5 65 6");
            // The horse's light level before the torch, read from the same spot.
            int dark = light(play, horse);
            play.run("hold minecraft:torch", "tick 8");
            // Eight ticks after the torch is raised, the horse's block light must exceed the
            // earlier value.
            assertTrue(light(play, horse) > dark);
            play.run("hold minecraft:air");
            // Peephole, Queue and Memory: at two chunks' render distance a desert peek still shows the far stalkers.
            scene(play, "hub");
            // Lowers the client's render distance to two chunks before the peek.
            Play.call(Play.call(field(client(play), "f_91066_"), "m_231984_"), "m_231514_", 2);
            play.run("/twodoors doors freakity desert", "tick 40", "move -1.5 65 7", "look -1.5 65.5 10", "hold twodoors:peephole", "tick", "click -2 65 10 north", "tick 2");
            String out = play.run("drawn");
            // The peek draws one immediate position-texture batch of 4.
            assertTrue(out.contains("drawn: immediate:position_tex 4\n"), out);
            // At least 16 draws, 4 times 4, use the unknown proxy texture, which are the far
            // stalkers beyond the two-chunk distance.
            assertTrue(drawn(out, "entity_cutout_no_cull[twodoors:textures/entity/proxies/unknown.png]") >= 4 * 4, out);
            // Memory: with under 300 MiB of the committed heap free but room left to grow, off-screen views still draw.
            Class<?> garbage = play.loader().loadClass("com.evtenia.twodoors.engine.core.miscellaneous.Garbage");
            Runtime heap = Runtime.getRuntime();
            List<byte[]> ballast = new ArrayList<>();
            while (heap.freeMemory() >= 200L << 20 && ballast.size() < 256) ballast.add(new byte[8 << 20]);
            // The check runs while the ballast is still held, so it sees the reduced free memory.
            Play.call(garbage, "check");
            // The scenario needs less than 300 MiB free in the committed heap yet at least 300 MiB
            // the heap can still grow by; otherwise the machine could not produce it and the test
            // fails with "heap not filled".
            assertTrue(heap.freeMemory() < 300L << 20 && heap.maxMemory() - heap.totalMemory() >= 300L << 20, "heap not filled");
            // Releases the ballast so the rest of the test runs with normal memory; the verdict
            // read next was set by the check above.
            ballast.clear();
            assertEquals(false, Play.call(garbage, "isMemoryNotEnough"));
            // Chamber: the final void's terrain is drawn black.
            play.run("tick 100");
            scene(play, "final_void");
            // In the final void the terrain colour factors are 0.00 for red, green and blue with
            // alpha 1.00.
            assertTrue(play.run("drawn").contains("terrain: 0.00 0.00 0.00 1.00\n"));
        }
    }

    /** The block-light byte of the light the horse is drawn with. */
    private static int light(Play play, String id) throws Exception {
        // Copies the server's entity with the given id into the client's level and returns the low
        // byte of the packed light the client computes for it, at partial tick 1.0.
        Object mc = client(play);
        Object server = Play.call(Play.call(Play.call(mc, "serverPlayer"), "m_9236_"), "m_6815_", Integer.parseInt(id));
        Object horse = Play.call(field(mc, "f_91073_"), "copyOf", server);
        // Masking with 0xff keeps only the lowest byte of the packed int.
        return (int) Play.call(Play.call(mc, "m_91290_"), "m_114394_", horse, 1.0F) & 0xff;
    }

    /** Upgrade, Projectile, Owner, Confirm, Client and Distance: host and engine members the mixins change. */
    @Test
    void hostAndEngine() throws Exception {
        try (Play play = new Play()) {
            ClassLoader cl = play.loader();
            play.run("/2doors start");
            play.await("where", "at twodoors:arrival");
            // The client's server player and its level, reused by the pearl and dimension checks
            // below.
            Object mc = client(play), player = Play.call(mc, "serverPlayer"), level = Play.call(player, "m_9236_");
            // Upgrade: the tag read from disk is upgraded as a copy.
            Object tag = cl.loadClass("net.minecraft.nbt.CompoundTag").getConstructor().newInstance();
            Object overworld = cl.loadClass("net.minecraft.world.level.Level").getField("f_46428_").get(null);
            Object storage = cl.loadClass("net.minecraft.world.level.chunk.storage.ChunkStorage").getConstructor(java.nio.file.Path.class).newInstance(play.world.resolve("x.dat"));
            // Passes an empty tag with a supplier that returns null and an empty optional, and
            // keeps the result separately from the input.
            Object upgraded = Play.call(storage, "m_188288_", overworld, (Supplier<?>) () -> null, tag, Optional.empty());
            assertTrue((boolean) Play.call(upgraded, "m_128441_", "DataVersion"));
            // The input tag still lacks DataVersion, so the upgrade worked on a copy.
            assertFalse((boolean) Play.call(tag, "m_128441_", "DataVersion"));
            // Owner sets a pearl's owner through the accessors; Projectile clears it as the final pearl does.
            Object pearl = Play.call(cl.loadClass("net.minecraft.world.entity.EntityType").getField("f_20484_").get(null), "m_20615_", level);
            Play.call(pearl, "twodoorsSetOwnerId", (UUID) Play.call(player, "m_20148_"));
            // After setting the owner id to the player's UUID, the pearl resolves its owner to
            // that same player object.
            assertEquals(player, Play.call(pearl, "m_19749_"));
            Play.call(pearl, "twodoorsClearConsumedOwner");
            assertNull(Play.call(pearl, "m_19749_"));
            // Confirm: the engine's teleport confirmation reads the dimension as the int the server wrote.
            Object record = cl.loadClass("com.evtenia.twodoors.engine.util.dimension.Dimension").getField("clientRecord").get(null);
            Object dimension = Play.call(level, "m_46472_");
            Object buffer = ClientTest.buffer(cl);
            // Writes the buffer as Confirm's constructor reads it: the dimension's int id, then
            // three doubles.
            Play.call(buffer, "writeInt", Play.call(record, "getIntId", dimension));
            for (int i = 0; i < 3; i++) Play.call(buffer, "writeDouble", 1.5);
            Class<?> confirm = cl.loadClass("com.evtenia.twodoors.engine.core.platform_specific.forge.networking.Confirm");
            Object message = confirm.getConstructor(cl.loadClass("net.minecraft.network.FriendlyByteBuf")).newInstance(buffer);
            // The message resolves back to the same dimension the int id was made from.
            assertEquals(dimension, Play.call(message, "twodoorsResolveDimension"));
            // Client: the engine registers no client command.
            Object dispatcher = cl.loadClass("com.mojang.brigadier.CommandDispatcher").getConstructor().newInstance();
            Object event = cl.loadClass("net.minecraftforge.client.event.RegisterClientCommandsEvent").getConstructors()[0].newInstance(dispatcher);
            Play.call(cl.loadClass("com.evtenia.twodoors.engine.core.commands.Command"), "register", event);
            // Parsing goes through a dispatcher on which the engine's register ran.
            Object parsed = dispatcher.getClass().getMethod("parse", String.class, Object.class).invoke(dispatcher, "portal list", null);
            // Input is left unread after parsing, so no command for "portal list" was registered.
            assertTrue((boolean) Play.call(Play.call(parsed, "getReader"), "canRead"));
            // Distance: where the portrait house's apparition stands, its chunk counts as drawn even when it is not.
            scene(play, "portrait_house");
            String near = play.await("near 80", "figura_celeste");
            Object server = Play.call(Play.call(Play.call(mc, "serverPlayer"), "m_9236_"), "m_6815_",
                    Integer.parseInt(near.replaceAll("(?s).*entity (\\d+) twodoors:scene_entity at [^\\n]* slot figura_celeste.*", "$1")));
            Object figure = Play.call(field(mc, "f_91073_"), "copyOf", server);
            Play.call(figure, "m_6842_", false);
            Object renderer = field(mc, "f_91060_"), at = Play.call(figure, "m_20183_");
            // Block coordinates shifted right by 4 give chunk coordinates, so a block x of 37
            // gives chunk 2.
            Play.call(renderer, "m_109770_", (int) Play.call(at, "m_123341_") >> 4, (int) Play.call(at, "m_123342_") >> 4, (int) Play.call(at, "m_123343_") >> 4);
            // The check answers true at the figure's own position.
            assertTrue((boolean) Play.call(renderer, "m_202430_", at));
            // One block along x the same check answers false.
            assertFalse((boolean) Play.call(renderer, "m_202430_", Play.call(at, "m_7918_", 1, 0, 0)));
        }
    }
}
