// Plain stand-in for the engine's clipping: keeps the portal that drawing is cut at, nothing is cut here.
package com.evtenia.twodoors.engine.core.render;

import com.evtenia.twodoors.engine.core.portal.Portal;
import com.mojang.blaze3d.vertex.PoseStack;

import org.jetbrains.annotations.Nullable;

public final class Clipping {
    /**
     * Set by setupOuterClipping and cleared by disableClipping.
     */
    @Nullable private static Portal clippedAt;

    /**
     * Only records the portal and leaves the pose stack untouched; a later disableClipping call
     * clears it again.
     */
    public static void setupOuterClipping(PoseStack pose, Portal portal) { clippedAt = portal; }

    public static void disableClipping() { clippedAt = null; }

    private Clipping() {}
}
