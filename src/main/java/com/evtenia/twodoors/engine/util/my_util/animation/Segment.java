/*
 * Pairs an optional With-wrapped line segment with a scale; EMPTY has no segment and zero scale.
 */
package com.evtenia.twodoors.engine.util.my_util.animation;

import com.evtenia.twodoors.engine.util.my_util.With;

import org.jetbrains.annotations.Nullable;

public record Segment(@Nullable With<com.evtenia.twodoors.engine.util.my_util.Segment> lineSegment, double scale) {
    public static final Segment EMPTY = new Segment(null, 0);
}
