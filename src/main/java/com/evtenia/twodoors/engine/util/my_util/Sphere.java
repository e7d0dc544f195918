/*
 * Holds a sphere as a center point and a radius, nothing more.
 */
package com.evtenia.twodoors.engine.util.my_util;

import net.minecraft.world.phys.Vec3;

public record Sphere(Vec3 center, double radius) {}
