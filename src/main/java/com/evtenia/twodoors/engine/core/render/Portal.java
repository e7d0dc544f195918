// Plain stand-in for the engine's off-screen view renderer: views queued for a render target are drawn at the next frame (the view's entities).
package com.evtenia.twodoors.engine.core.render;

import com.evtenia.twodoors.engine.core.miscellaneous.Garbage;
import com.evtenia.twodoors.engine.core.render.context_management.Info;
import com.evtenia.twodoors.engine.core.render.context_management.Rendering;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class Portal {
    /**
     * Keyed by target, so a second submit for the same target before renderTasks runs replaces the
     * earlier Info. HashMap gives no set drawing order.
     */
    private static final HashMap<RenderTarget, Info> renderingTasks = new HashMap<>();

    public static boolean isRendering() { return Rendering.isRendering(); }

    public static void submitNextFrameRendering(Info info, RenderTarget target) { renderingTasks.put(target, info); }

    /** Takes every queued view; while memory is short they stay queued. */
    public static void renderTasks() {
        // While memory is short nothing is cleared, so the same views are tried again on the next
        // call.
        if (Garbage.isMemoryNotEnough() || renderingTasks.isEmpty()) return;
        Map<RenderTarget, Info> tasks = new HashMap<>(renderingTasks);
        // The queue is copied and then cleared before drawing, so views submitted while drawing
        // wait for the next call and do not change the map being looped over.
        renderingTasks.clear();
        for (Info info : tasks.values()) {
            // A frame with this Info and no portal makes Info.getRenderDistance return the view's
            // distance, which updateViewDistance then uses as its cap.
            Rendering.begin(null, info);
            try {
                Discovery.updateViewDistance();
                draw(info);
            } finally {
                Rendering.end();
            }
        }
    }

    /** The entities of the view's world within the discovered view distance, drawn from its camera. */
    private static void draw(Info info) {
        // A view built without setWorld has a null world and draws nothing.
        if (info.world == null) return;
        Minecraft mc = Minecraft.m_91087_();
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        PoseStack pose = new PoseStack();
        pose.m_252931_(info.cameraTransformation);
        Vec3 eye = info.cameraPos;
        // Chunks are turned into blocks: for example, 8 chunks give 128 blocks, compared squared
        // against 16384 so no square root is needed.
        double range = Discovery.viewDistance() * 16.0;
        for (Entity entity : info.world.m_104735_()) {
            if (entity.m_20182_().m_82557_(eye) > range * range) continue;
            // Positions are given relative to the camera point, using a fixed partial tick of 1.
            dispatcher.m_114384_(entity, entity.m_20185_() - eye.f_82479_, entity.m_20186_() - eye.f_82480_, entity.m_20189_() - eye.f_82481_,
                    entity.m_146908_(), 1.0F, pose, buffers, dispatcher.m_114394_(entity, 1.0F));
        }
        // Buffered draws are flushed once, after all the entities.
        buffers.m_109911_();
    }

    private Portal() {}
}
