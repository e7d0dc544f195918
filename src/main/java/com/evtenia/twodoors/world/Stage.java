/*
 * Lists every scene as an enum constant with its id, title, layout name, entity name, two integer
 * settings and a videoSecond value, and maps between ids, dimensions and story progress. byId
 * resolves saved ids and falls back to HUB for anything unknown. STORY fixes the current play
 * order that route and storyIndex read. LEGACY_STORY rebuilds an older order from declaration
 * order and serves only to migrate saved completion counts.
 */
package com.evtenia.twodoors.world;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Declaration order matters, since LEGACY_STORY is built from values() and moving constants
 * changes migrated progress; videoSecond does not ascend in this order, as RED_FACE follows
 * FINAL_VOID with 1410.
 */
public enum Stage {
    HUB("hub", "The Two Doors", "lobby", "", 0, 0, 0),
    ARRIVAL("arrival", "Doors in the Field", "arrival", "", 0, 0, 20),
    CORRIDOR("corridor", "The Corridor", "corridor", "black_cat", 0, 0, 80),
    WRONG_DOOR("wrong_door", "The Wrong Door", "cave", "cave_watcher", 1, 0, 128),
    EASTERN_TOWN("eastern_town", "Eastern Town", "eastern", "tall_villager", 0, 0, 180),
    SKY_CITY("sky_city", "Sky City", "sky", "", 0, 0, 305),
    HIDE_ARENA("hide_arena", "1 MINUTE HIDE", "arena", "anatomical_horse", 3, 1200, 547),
    CLOWN_CORRIDOR("clown_corridor", "The Clown Hallway", "corridor", "clown", 3, 60, 621),
    WHITE_MAZE("white_maze", "White Hallways", "white_maze", "pyramid_head", 1, 100, 719),
    DESERT("desert", "The Desert", "desert", "desert_stalker", 1, 100, 809),
    PINK_CAVE("pink_cave", "Pink Cave", "pink", "", 0, 0, 841),
    THREE_DOORS("three_doors", "Three Doors", "three", "", 0, 0, 955),
    GIANTS("giants", "The Giants", "giants", "giant_humanoid", 1, 100, 988),
    SHADOW_CORRIDOR("shadow_corridor", "Shadow Corridor", "shadow", "shadow_figure", 1, 100, 1046),
    FLESH_TUNNEL("flesh_tunnel", "Flesh Tunnel", "flesh", "flesh_crawler", 1, 100, 1071),
    SCAN_WORLD("scan_world", "Scanning", "scanner", "invisible_watcher", 2, 0, 1115),
    LIVING_FOREST("living_forest", "The Living Forest", "forest", "birch_giant", 1, 180, 1306),
    SUNSET_FIELD("sunset_field", "Sunset Field", "sunset", "blue_worm", 1, 100, 1430),
    HEAD_COUNTDOWN("head_countdown", "15 Seconds", "heads", "yellow_head", 3, 300, 1500),
    STOP_HOUSE("stop_house", "STOP", "house", "stop_clown", 2, 60, 1540),
    GREEN_BABY("green_baby", "The Green Baby", "green", "green_skeleton_baby", 1, 100, 1620),
    CHASE("chase", "The Countdown", "chase", "tunnel_chaser", 3, 200, 1680),
    END_ISLAND("end_island", "The End", "end", "purple_creature", 1, 100, 1790),
    BACKROOM_VILLAGE("backroom_village", "The Enclosed Village", "village", "", 0, 0, 2020),
    CHAIR_MAZE("chair_maze", "The Chairs", "yellow_maze", "chair_figure", 2, 100, 2210),
    BLACK_HOUSE("black_house", "The Man in the Black Suit", "black_house", "black_suit_man", 1, 100, 2358),
    PORTRAIT_HOUSE("portrait_house", "The Portrait House", "portraits", "portrait_face", 0, 0, 2370),
    CARNIVAL("carnival", "The Fair", "carnival", "", 1, 120, 2450),
    BLOOD_VILLAGE("blood_village", "The Village at Night", "blood", "blood_dog", 3, 200, 2580),
    NIGHT_VISION("night_vision", "Night Vision", "night", "night_figure", 2, 100, 2680),
    LIVING_TERRAIN("living_terrain", "The Living Terrain", "terrain", "stone_giant", 0, 0, 2778),
    INFINITE_HALL("infinite_hall", "The Endless Hallway", "infinite", "hall_stalker", 3, 300, 2842),
    FINAL_VOID("final_void", "The World in the Void", "final", "white_giant", 0, 0, 2925),
    RED_FACE("red_face", "The red face", "red_face", "cara_roja", 0, 0, 1410),
    WATCHER_PASSAGE("watcher_passage", "The pale watcher", "watcher_passage", "humanoide_palido", 0, 0, 691),
    SMILING_CHAMBER("smiling_chamber", "The grinning face", "smiling_chamber", "rostro_sonriente_oscuro", 0, 0, 924);
    /**
     * Drops six stages from values(), leaving 30 entries with NIGHT_VISION at index 26 and
     * FINAL_VOID at 29.
     */
    private static final List<Stage> LEGACY_STORY =
            Arrays.stream(values()).filter(s -> s != HUB && s != ARRIVAL
                    && s != DESERT && s != RED_FACE && s != WATCHER_PASSAGE && s != SMILING_CHAMBER).toList();
    /**
     * Current order of 29 stages; it leaves out HUB, ARRIVAL, DESERT, NIGHT_VISION, RED_FACE,
     * WATCHER_PASSAGE and SMILING_CHAMBER, and from LIVING_TERRAIN on each index is one lower than
     * in LEGACY_STORY.
     */
    private static final List<Stage> STORY = List.of(CORRIDOR, WRONG_DOOR, EASTERN_TOWN, SKY_CITY,
            HIDE_ARENA, CLOWN_CORRIDOR, WHITE_MAZE, PINK_CAVE, THREE_DOORS, GIANTS, SHADOW_CORRIDOR,
            FLESH_TUNNEL, SCAN_WORLD, LIVING_FOREST, SUNSET_FIELD, HEAD_COUNTDOWN, STOP_HOUSE,
            GREEN_BABY, CHASE, END_ISLAND, BACKROOM_VILLAGE, CHAIR_MAZE, BLACK_HOUSE, PORTRAIT_HOUSE,
            CARNIVAL, BLOOD_VILLAGE, LIVING_TERRAIN, INFINITE_HALL, FINAL_VOID);

    public final String id, title, layout, entity;
    public final int behavior, delay, videoSecond;

    Stage(String id, String title, String layout, String entity, int behavior, int delay, int videoSecond) {
        this.id = id; this.title = title; this.layout = layout; this.entity = entity;
        this.behavior = behavior; this.delay = delay; this.videoSecond = videoSecond;
    }

    /**
     * Builds the level key for this stage by passing its id to Doors.id, making a new key on each
     * call.
     */
    public ResourceKey<Level> dimension() {
        return ResourceKey.m_135785_(Registries.f_256858_, com.evtenia.twodoors.Doors.id(id));
    }

    /**
     * Linear scan over values(); an unknown id, or null, yields HUB, so callers cannot tell a
     * missing stage from the hub.
     */
    public static Stage byId(String id) {
        for (var s : values()) if (s.id.equals(id)) return s;
        return HUB;
    }

    /**
     * Hub, arrival and night vision stages are the ones that cannot be chosen.
     */
    public boolean selectable() {
        return this != HUB && this != ARRIVAL
                && this != NIGHT_VISION;
    }

    /**
     * Index 26 is the threshold: a legacy count of 27 becomes 26, whose next STORY stage is
     * LIVING_TERRAIN, while 26 and below pass through unchanged.
     */
    public static int migrateLegacyCompleted(int completed) {
        // The legacy order counted Night Vision, which the current story skips,
        // so progress past it shifts back by one.
        return completed > LEGACY_STORY.indexOf(NIGHT_VISION) ? completed - 1 : completed;
    }

    /**
     * Returns the same List.of instance every time, which rejects changes.
     */
    public static List<Stage> storyStages() {
        return STORY;
    }

    /**
     * Stages outside STORY, such as HUB or DESERT, give -1.
     */
    public static int storyIndex(Stage stage) {
        return STORY.indexOf(stage);
    }

    /**
     * Holds completed within 0 to 28 before indexing, so negative counts give CORRIDOR, counts
     * past the end stay on FINAL_VOID, and 18 gives CHASE.
     */
    public static Stage route(int completed) {
        return STORY.get(Math.max(0, Math.min(completed, STORY.size() - 1)));
    }
}
