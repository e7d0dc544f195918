/*
 * Holds a line segment as its two endpoint vectors, start and end.
 */
package com.evtenia.twodoors.engine.util.my_util;

import net.minecraft.world.phys.Vec3;

public record Segment(Vec3 start, Vec3 end) {}
