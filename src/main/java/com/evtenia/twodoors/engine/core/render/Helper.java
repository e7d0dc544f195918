// Plain stand-in for the engine's render helpers: blitting a render target to the screen draws nothing here.
package com.evtenia.twodoors.engine.core.render;

import com.mojang.blaze3d.pipeline.RenderTarget;

public final class Helper {
    public static void drawFramebuffer(RenderTarget target, boolean doUseAlphaBlend, boolean doEnableModifyAlpha, int left, int right, int bottom, int up) {}

    private Helper() {}
}
