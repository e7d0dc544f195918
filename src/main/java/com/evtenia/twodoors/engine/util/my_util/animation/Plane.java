/*
 * Pairs an optional With-wrapped geometric plane with a scale; NONE has no plane and zero scale.
 */
package com.evtenia.twodoors.engine.util.my_util.animation;

import com.evtenia.twodoors.engine.util.my_util.With;

import org.jetbrains.annotations.Nullable;

public record Plane(@Nullable With<com.evtenia.twodoors.engine.util.my_util.Plane> plane, double scale) {
    public static final Plane NONE = new Plane(null, 0);
}
