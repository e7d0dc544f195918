/*
 * Pairs an optional With-wrapped sphere with an orientation quaternion and a scale; NONE holds no
 * sphere, the identity orientation and zero scale.
 */
package com.evtenia.twodoors.engine.util.my_util.animation;

import com.evtenia.twodoors.engine.util.my_util.Quaternion;
import com.evtenia.twodoors.engine.util.my_util.With;

import org.jetbrains.annotations.Nullable;

public record Sphere(@Nullable With<com.evtenia.twodoors.engine.util.my_util.Sphere> sphere, Quaternion orientation, double scale) {
    public static final Sphere NONE = new Sphere(null, Quaternion.identity, 0);
}
