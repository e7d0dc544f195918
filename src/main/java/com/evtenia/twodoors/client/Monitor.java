/*
 * Static helpers for one model. casingColor scales a channel by 1.3 and caps it at 1, so 0.5 gives
 * 0.65 and 0.9 gives 1.0. localTransform and localNormals share the same half-turn about Y.
 */
package com.evtenia.twodoors.client;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

final class Monitor {
    static float casingColor(float channel) {
        return Math.min(1.0F, channel * 1.3F);
    }

    static Matrix4f localTransform() {
        return new Matrix4f()
                .rotateY(3.1415927F)
                .scale(1.8518518F)
                .translate(0.77F, -0.59F, -0.79F);
    }

    static Matrix3f localNormals() {
        return new Matrix3f().rotationY(3.1415927F);
    }

    /**
     * Bands are tested in order: sum 15 gives 0.46, sum 20 gives 0.37, (12, 15) gives 0.39, and
     * anything else, such as (3, 3), gives 0.29.
     */
    static float offShade(int x, int y) {
        int sum = x + y;
        if (sum >= 13 && sum <= 17) {
            return 0.46F;
        }
        if (sum >= 20 && sum <= 21) {
            return 0.37F;
        }
        return x >= 12 && y >= 12 && sum >= 27
                ? 0.39F
                : 0.29F;
    }

    static float[][] uv(float minU, float minV, float maxU, float maxV) {
        return new float[][] {
                {maxU, maxV}, {maxU, minV}, {minU, minV}, {minU, maxV}
        };
    }

    private Monitor() {
    }
}
