// Plain stand-in for the engine's chunk discovery: only the view distance it looks for chunks within.
package com.evtenia.twodoors.engine.core.render;

import com.evtenia.twodoors.engine.core.render.context_management.Info;

import net.minecraft.client.Minecraft;

public final class Discovery {
    /**
     * This is zero until updateViewDistance first runs; the off-screen renderer calls it just
     * before reading the value.
     */
    private static int viewDistance;

    /** The game's render distance, capped by the view being drawn. */
    public static void updateViewDistance() {
        int own = Minecraft.m_91087_().f_91066_.m_193772_();
        // The cap applies only while a Rendering frame is open. For example, with a game distance
        // of 12 and a view whose Info asks for 8, the result is 8.
        viewDistance = Portal.isRendering() ? Math.min(own, Info.getRenderDistance()) : own;
    }

    /** The distance in chunks views look for chunks (and their entities) within. */
    static int viewDistance() { return viewDistance; }

    private Discovery() {}
}
