/*
 * Re-expresses a prop matrix in another basis by left-multiplying a fixed constant matrix; the
 * result is a new matrix and prop itself is left unchanged.
 */
package com.evtenia.twodoors.client;

import org.joml.Matrix4f;

final class Held {
    private static final Matrix4f SOURCE_BASIS = new Matrix4f().set(new float[] {
            -0.99999976F, 2.2351742e-08F, 6.146729e-08F, 0,
            1.3038516e-08F, -1.862645e-09F, 0.99999964F, 0,
            -8.195639e-08F, 0.9999999F, 1.7136335e-07F, 0,
            3.4809113e-05F, -5.4359436e-05F, -8.1688166e-05F, 1});

    static Matrix4f fromSource(Matrix4f prop) {
        return new Matrix4f(SOURCE_BASIS).mul(prop);
    }
    private Held() {}
}
