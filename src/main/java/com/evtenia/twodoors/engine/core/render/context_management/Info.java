// Plain stand-in for the engine's description of an off-screen world view: the values a view is drawn with.
package com.evtenia.twodoors.engine.core.render.context_management;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public final class Info {
    public final ClientLevel world;
    public final Vec3 cameraPos;
    public final Matrix4f cameraTransformation;
    public final boolean overwriteCameraTransformation, doRenderHand, enableViewBobbing, doRenderSky, hasFog;
    @Nullable public final Object description;
    public final int renderDistance;

    /**
     * The matrix reference is taken as it is, so a Matrix4f passed to the builder is shared with
     * this Info.
     */
    private Info(Builder b) {
        world = b.world;
        cameraPos = b.cameraPos;
        cameraTransformation = b.cameraTransformation;
        overwriteCameraTransformation = b.overwriteCameraTransformation;
        description = b.description;
        renderDistance = b.renderDistance;
        doRenderHand = b.doRenderHand;
        enableViewBobbing = b.enableViewBobbing;
        doRenderSky = b.doRenderSky;
        hasFog = b.hasFog;
    }

    /** The render distance of the view being drawn, else the game's own. */
    public static int getRenderDistance() {
        // Uses the innermost open frame that has an Info. Portal frames with a null Info are
        // passed over.
        Info current = Rendering.currentInfo();
        return current != null ? current.renderDistance : Minecraft.m_91087_().f_91066_.m_193772_();
    }

    /**
     * The builder can be reused, since each build reads its current values. world has no default
     * and stays null unless it is set.
     */
    public static class Builder {
        private ClientLevel world;
        /**
         * The defaults are a camera at the zero vector with an identity matrix, a render distance
         * of 8 chunks, and every view option on except overwriteCameraTransformation.
         */
        private Vec3 cameraPos = Vec3.f_82478_;
        private Matrix4f cameraTransformation = new Matrix4f();
        private boolean overwriteCameraTransformation, doRenderHand = true, enableViewBobbing = true, doRenderSky = true, hasFog = true;
        @Nullable private Object description;
        private int renderDistance = 8;

        /**
         * Each setter returns the builder so calls can be chained.
         */
        public Builder setWorld(ClientLevel world) { this.world = world; return this; }
        public Builder setCameraPos(Vec3 cameraPos) { this.cameraPos = cameraPos; return this; }
        public Builder setCameraTransformation(Matrix4f cameraTransformation) { this.cameraTransformation = cameraTransformation; return this; }
        public Builder setOverwriteCameraTransformation(boolean value) { overwriteCameraTransformation = value; return this; }
        public Builder setDescription(@Nullable Object description) { this.description = description; return this; }
        public Builder setRenderDistance(int renderDistance) { this.renderDistance = renderDistance; return this; }
        public Builder setDoRenderHand(boolean value) { doRenderHand = value; return this; }
        public Builder setEnableViewBobbing(boolean value) { enableViewBobbing = value; return this; }
        public Builder setDoRenderSky(boolean value) { doRenderSky = value; return this; }
        public Builder setHasFog(boolean value) { hasFog = value; return this; }
        public Info build() { return new Info(this); }
    }
}
