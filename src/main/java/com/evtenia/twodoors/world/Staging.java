/*
 * Works out where the doorman stands, which stage a party is returning from, its gesture code, hat
 * state and story clip name. previous underlies gesture, inHat and animation, as well as
 * Solitude.context.
 */
package com.evtenia.twodoors.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class Staging {
    /**
     * The stool sits at height 65, nine blocks along z from the party cell.
     */
    public static BlockPos stool(Party party) {
        return new BlockPos(party.cellX(), 65, party.cellZ() + 9);
    }

    public static Vec3 position(Party party) {
        // Outdoors, the doorman starts at the first frame of the exile performance.
        if (Gate.required(party) && Outdoors.active(party))
            return Exile.pose(0f).position().m_82520_(party.cellX(), 0.0, party.cellZ());
        // Otherwise x is centred in the cell at height 65, with z 7 blocks in when the doorman is
        // a player and 9.5 otherwise.
        return new Vec3(party.cellX() + 0.5, 65.0,
                party.cellZ() + (party.doormanPlayer ? 7.0 : 9.5));
    }

    /**
     * lastScene wins when it names a stage other than HUB; an unknown name also resolves to HUB
     * and falls through to the stage before completed, so completed 19 gives CHASE, with ARRIVAL
     * when nothing is completed.
     */
    public static Stage previous(Party party) {
        var named = Stage.byId(party.lastScene);
        return named != Stage.HUB ? named : party.completed > 0
                ? Stage.route(party.completed - 1) : Stage.ARRIVAL;
    }

    public static int gesture(Party party) {
        // Capture and hat checks must come before the player case so they win over it.
        if (party.doormanCaptured) return -1;
        if (inHat(party)) return -1;
        if (party.doormanPlayer) return 0;
        // After leaving through the single door, the doorman no longer gestures.
        if (previous(party) == Stage.CHASE && party.heard.contains("depart:single_door"))
            return -1;
        // Gesture codes by previous stage; unlisted stages give -1, the same value used above for
        // no gesture.
        return switch (previous(party)) {
            case EASTERN_TOWN -> 5;
            case SKY_CITY, SCAN_WORLD -> 6;
            case CLOWN_CORRIDOR, PINK_CAVE, LIVING_FOREST, CHASE,
                    END_ISLAND -> 0;
            default -> -1;
        };
    }

    public static boolean inHat(Party party) {
        if (!party.doormanPlayer || party.doormanCaptured) return false;
        return switch (Stage.byId(party.stage)) {
            case HUB -> previous(party) == Stage.CARNIVAL
                    || previous(party) == Stage.BLOOD_VILLAGE;
            case BLOOD_VILLAGE, LIVING_TERRAIN -> true;
            default -> false;
        };
    }

    public static String animation(Party party) {
        // The first matching scene wins, so this order decides which clip plays when several are
        // active; an empty string means no clip.
        if (Return.active(party)) return "story_black_house_return";
        if (Solitude.active(party)) return Solitude.CLIP;
        if (Portrait.active(party)) return "story_portrait_return_native";
        if (Reunion.active(party)) return "story_rescue_return";
        if (Welcome.active(party) && !Welcome.finished(party)) return "story_village_return";
        if (Introduction.context(party)) return "story_stool";
        if (party.doormanPlayer && previous(party) == Stage.END_ISLAND && party.elapsed < 80)
            return "story_exile_bow";
        return previous(party) == Stage.SCAN_WORLD && !party.doormanPlayer ? "story_scan_stool" : "";
    }

    private Staging() {}
}
