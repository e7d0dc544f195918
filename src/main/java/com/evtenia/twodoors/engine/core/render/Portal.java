// Plain stand-in for the engine's off-screen view renderer: views queued for a render target are taken at the next frame.
package com.evtenia.twodoors.engine.core.render;

import com.evtenia.twodoors.engine.core.miscellaneous.Garbage;
import com.evtenia.twodoors.engine.core.render.context_management.Info;
import com.evtenia.twodoors.engine.core.render.context_management.Rendering;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.HashMap;
import java.util.Map;

public final class Portal {
    private static final HashMap<RenderTarget, Info> renderingTasks = new HashMap<>();

    public static boolean isRendering() { return Rendering.isRendering(); }

    public static void submitNextFrameRendering(Info info, RenderTarget target) { renderingTasks.put(target, info); }

    /** Takes every queued view; while memory is short they stay queued. */
    public static void renderTasks() {
        if (Garbage.isMemoryNotEnough() || renderingTasks.isEmpty()) return;
        Map<RenderTarget, Info> tasks = new HashMap<>(renderingTasks);
        renderingTasks.clear();
        for (Info info : tasks.values()) {
            Rendering.begin(null, info);
            try {
                Discovery.updateViewDistance();
            } finally {
                Rendering.end();
            }
        }
    }

    private Portal() {}
}
