/*
 * Places five fixed desert stalker scene entities around a party's cell and supplies the camera
 * position, angles, field of view and model scale for that scene. Each row of ACTORS holds X and Z
 * offsets from the cell, an absolute Y and two rotation values.
 */
package com.evtenia.twodoors.world;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class Desert {
    public static final float CAMERA_YAW = 202.06213f, CAMERA_PITCH = -1.5641268f, CAMERA_FOV = 28.249998f, MODEL_SCALE = 1.6888285f;
    /**
     * Columns are X offset, absolute Y, Z offset, first yaw and second yaw.
     */
    private static final double[][] ACTORS = {
        {-47.8028853881151, 60, 57.593849887498436, 273.91143798828125, 223.91143798828125},
        {-58.13135829066232, 67, 57.722611670898914, 228.30145263671875, 227.054443359375},
        {-40.08440261534088, 63, 57.35624439959247, 236.33154296875, 213.67987060546875},
        {-11.22991564228687, 63, 36.58294358983949, 210.85888671875, 198.884765625},
        {-34.39834126505593, 69, 81.3212743669701, 204.8345947265625, 204.55804443359375}};

    /** Camera position relative to the party's cell. */
    public static Vec3 camera(Party party) { return new Vec3(party.cellX() + .647335765718, 66.6054866273771, party.cellZ() + .004254452038); }
    public static void spawn(ServerLevel level, Party party) {
        for (double[] point : ACTORS) {
            // When the entity type gives null, that stalker is skipped.
            var actor = com.evtenia.twodoors.Doors.SCENE_ENTITY.get().m_20615_(level); if (actor == null) continue;
            actor.configure("desert_stalker", party.id, MODEL_SCALE, 0, 0);
            // Only X and Z are shifted by the cell; Y is used as given, e.g. the first row stands
            // at Y 60.
            actor.m_7678_(party.cellX() + point[0], point[1], party.cellZ() + point[2], (float) point[3], 0);
            // Column 3 fills the first pair of rotation fields and column 4 the second pair, e.g.
            // 273.9 and 223.9 for the first row.
            actor.f_20883_ = actor.f_20884_ = (float) point[3]; actor.f_20885_ = actor.f_20886_ = (float) point[4]; actor.m_20242_(true);
            actor.getPersistentData().m_128359_("twodoors_party", party.id.toString()); level.m_7967_(actor);
        }
    }
    private Desert() {}
}
