/*
 * Checks that players cannot alter the mod's levels or the overworld entrance by breaking,
 * placing, explosions, pistons or ender pearls. Each test runs console lines on a new world and
 * matches the refusal or the block state printed after each action.
 */
package com.evtenia.twodoors;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProtectionTest {
    /** Protection in the mod's levels: no breaking, placing, explosions or ender pearls (hunger: MixinsTest). */
    @Test
    void modLevels() throws Exception {
        try (Play play = new Play()) {
            play.run("/2doors start", "tick 20", "/2doors scene hub", "tick 200");
            String out = play.run("break 0 64 3", "block 0 64 3", "hold twodoors:wall_tile", "click 0 64 4 up", "block 0 65 4", "explode 0 65 5 3");
            // The break is refused and the stone stays.
            assertTrue(out.contains("break 0 64 3: refused\nblock 0 64 3: minecraft:stone"), out);
            assertTrue(out.contains("block 0 65 4: minecraft:air"), out);
            // A size-3 explosion at 0 65 5 hits no blocks and no entities.
            assertTrue(out.contains("explode: 0 blocks, 0 entities hit"), out);
            // Using one of four pearls leaves no pearl entity within 5 blocks a tick later.
            assertFalse(play.run("hold minecraft:ender_pearl 4", "use", "tick", "near 5").contains("minecraft:ender_pearl at"));
        }
    }

    /** Protection in the overworld: the entrance doors and their floor survive breaking, explosions and pistons. */
    @Test
    void entrance() throws Exception {
        try (Play play = new Play()) {
            String out = play.run("break 40 63 8", "break 40 62 8", "break 43 62 5");
            // Both door halves and the floor under the door refuse breaking, while grass at 43 62
            // 5 breaks, so protection covers only the entrance.
            assertTrue(out.contains("break 40 63 8: refused\nbreak 40 62 8: refused\nbreak 43 62 5: broken"), out);
            out = play.run("set 40 63 10 minecraft:sticky_piston facing=north", "set 40 63 9 twodoors:wall_tile", "piston 40 63 10 extend");
            // Extending would push the tile into the door, so it is refused.
            assertTrue(out.contains("piston 40 63 10: refused"), out);
            // A sticky piston pulling a block away from the door moves it.
            out = play.run("set 40 63 11 minecraft:sticky_piston facing=north", "set 40 63 10 minecraft:air",
                    "piston 40 63 11 extend", "block 40 63 9", "piston 40 63 11 retract", "block 40 63 10");
            assertTrue(out.contains("block 40 63 9: twodoors:wall_tile"), out);
            // Pulling the tile back from 9 to 10 moves it away from the door, and this is allowed.
            assertTrue(out.contains("piston 40 63 11: moved\nblock 40 63 10: twodoors:wall_tile"), out);
            out = play.run("explode 43 63 6 3", "block 40 62 8", "block 40 63 8", "block 43 62 6");
            // After the explosion the floor and the door are unchanged.
            assertTrue(out.contains("block 40 62 8: minecraft:grass_block\nblock 40 63 8: minecraft:mangrove_door"), out);
            // Nearby grass at 43 62 6 was destroyed.
            assertTrue(out.contains("block 43 62 6: minecraft:air"), out);
        }
    }
}
