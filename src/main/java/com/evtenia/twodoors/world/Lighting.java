/*
 * Colour-grading values per stage, and a function that applies them to one colour channel, plus a
 * light value that falls off with distance.
 */
package com.evtenia.twodoors.world;

public record Lighting(float exposure, float contrast,
                       float red, float green, float blue) {
    /**
     * Stages not listed get the default grade; FINAL_VOID and SCAN_WORLD use all ones, so the
     * curve changes only by clamping.
     */
    public static Lighting forStage(Stage stage) {
        return switch (stage) {
            case HUB -> new Lighting(0.82F, 1.48F, 1.04F, 0.99F, 0.91F);
            case CHAIR_MAZE, BACKROOM_VILLAGE, THREE_DOORS ->
                    new Lighting(1.02F, 1.15F, 1.07F, 1.0F, 0.89F);
            case PINK_CAVE, FLESH_TUNNEL ->
                    new Lighting(0.98F, 1.18F, 1.04F, 0.95F, 0.96F);
            case BLOOD_VILLAGE -> new Lighting(1.05F, 1.22F, 1.02F, 0.99F, 0.94F);
            case HIDE_ARENA -> new Lighting(0.98F, 1.30F, 1.06F, 0.97F, 0.86F);
            case ARRIVAL, CARNIVAL, DESERT, EASTERN_TOWN, LIVING_FOREST,
                    LIVING_TERRAIN, PORTRAIT_HOUSE, SKY_CITY, WHITE_MAZE ->
                    new Lighting(1.06F, 1.10F, 1.02F, 1.01F, 0.98F);
            case SUNSET_FIELD -> new Lighting(1.12F, 1.05F, 1.13F, 0.95F, 0.62F);
            case FINAL_VOID, SCAN_WORLD -> new Lighting(1F, 1F, 1F, 1F, 1F);
            default -> new Lighting(0.96F, 1.2F, 1.04F, 0.99F, 0.92F);
        };
    }

    /**
     * Raises the colour to the contrast power, then scales it by exposure and tint and clamps the
     * result to 0..1. With the HUB grade, 0.5 gives 0.5^1.48 ≈ 0.358, times 0.82 ≈ 0.294, times
     * the red tint 1.04 ≈ 0.306. Negative input is clamped to 0 before the power.
     */
    public float channel(float color, float tint) {
        float contrasted = (float) Math.pow(Math.max(0F, color), contrast);
        return Math.min(1F, Math.max(0F, contrasted * exposure * tint));
    }

    // Light level 15 at the source, dropping 1.5 per block, scaled by 16 and clamped to 0..240.
    public static int torchLight(double squaredDistance) {
        double distance = Math.sqrt(Math.max(0D, squaredDistance));
        return Math.max(0, Math.min(240, (int) Math.round((15D - distance * 1.5D) * 16D)));
    }
}
