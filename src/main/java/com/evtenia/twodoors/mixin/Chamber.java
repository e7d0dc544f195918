/*
 * Replaces the colour array passed to the first Uniform float-array setter call in LevelRenderer's
 * chunk-layer rendering. When the client level is the final void stage's dimension, the colour
 * becomes black. Two handlers target the same call under its two method names, and each has
 * require = 0. The shared group requires exactly one of them to apply. Both handlers delegate to
 * one helper, so the colour rule lives in a single place.
 */
package com.evtenia.twodoors.mixin;

import com.evtenia.twodoors.world.Stage;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = LevelRenderer.class, remap = false)
public abstract class Chamber {
    /**
     * Shadowed under its alias f_109465_; the helper reads it on each call and treats null as "no
     * world loaded", leaving the colour untouched.
     */
    @Shadow(aliases = "f_109465_", remap = false)
    private ClientLevel level;

    /**
     * ordinal = 0 limits the change to the first matching setter call in the method; later calls
     * keep their arguments.
     */
    @ModifyArg(
            method = { "renderChunkLayer", "m_172993_" },
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/shaders/Uniform;set([F)V",
                    ordinal = 0
            ),
            index = 0,
            require = 0,
            remap = false
    )
    @Group(name = "chamberUniform", min = 1, max = 1)
    private float[] twodoors$developmentChamber(float[] color) {
        return twodoors$chamberColor(color);
    }

    /**
     * Same injection, matched through the setter's other name m_5941_.
     */
    @ModifyArg(
            method = { "renderChunkLayer", "m_172993_" },
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/shaders/Uniform;m_5941_([F)V",
                    ordinal = 0
            ),
            index = 0,
            require = 0,
            remap = false
    )
    @Group(name = "chamberUniform", min = 1, max = 1)
    private float[] twodoors$packagedChamber(float[] color) {
        return twodoors$chamberColor(color);
    }

    // Blacks out the chunk color in the final void while keeping its alpha.
    private float[] twodoors$chamberColor(float[] color) {
        // Reads color[3], so the incoming array needs at least four entries; for example {0.2,
        // 0.4, 0.6, 0.8} yields a fresh {0, 0, 0, 0.8}, while outside the final void the same
        // array instance is passed through.
        return level != null && level.m_46472_().equals(Stage.FINAL_VOID.dimension())
                ? new float[]{0.0f, 0.0f, 0.0f, color[3]}
                : color;
    }
}
