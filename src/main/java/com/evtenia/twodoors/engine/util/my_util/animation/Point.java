/*
 * Pairs an optional With-wrapped Vec3 position with a scale; EMPTY has no position and zero scale.
 */
package com.evtenia.twodoors.engine.util.my_util.animation;

import com.evtenia.twodoors.engine.util.my_util.With;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public record Point(@Nullable With<Vec3> pos, double scale) {
    public static final Point EMPTY = new Point(null, 0);
}
