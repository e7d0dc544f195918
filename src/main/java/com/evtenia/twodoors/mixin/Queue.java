/*
 * Static accessor that exposes Portal's private renderingTasks map, keyed by render target.
 */
package com.evtenia.twodoors.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.evtenia.twodoors.engine.core.render.Portal;
import com.evtenia.twodoors.engine.core.render.context_management.Info;

import java.util.HashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Portal.class, remap = false)
public interface Queue {
    @Accessor("renderingTasks")
    static HashMap<RenderTarget, Info> tasks() {
        throw new AssertionError();
    }
}
