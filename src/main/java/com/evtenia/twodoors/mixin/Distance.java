/*
 * Changes LevelRenderer.isChunkCompiled in the portrait house dimension. It reports a block
 * position as compiled when a visible actor stands exactly on it. Any other case returns without a
 * value, so the original check decides.
 */
package com.evtenia.twodoors.mixin;

import com.evtenia.twodoors.entity.Actor;
import com.evtenia.twodoors.world.Celestial;
import com.evtenia.twodoors.world.Stage;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Priority 1200 is above Mixin's default of 1000.
 */
@Mixin(value = LevelRenderer.class, remap = false, priority = 1200)
public abstract class Distance {
    @Shadow(aliases = "f_109465_", remap = false)
    private ClientLevel level;

    @Inject(
            method = { "isChunkCompiled(Lnet/minecraft/core/BlockPos;)Z", "m_202430_(Lnet/minecraft/core/BlockPos;)Z" },
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void twodoors$visibleLawnActor(BlockPos at, CallbackInfoReturnable<Boolean> result) {
        // Leaves the original check in charge outside the portrait house, with no level, or when
        // m_46805_ is false for the position.
        if (level == null
                || !level.m_46472_().equals(Stage.PORTRAIT_HOUSE.dimension())
                || !level.m_46805_(at)) {
            return;
        }

        // Treat the chunk as compiled when a visible actor stands at this position.
        List<Actor> actors = level.m_6443_(
                Actor.class,
                new AABB(at).m_82400_(1.0),
                Celestial::isActor
        );
        for (Actor actor : actors) {
            // Only an actor whose m_20183_ position equals at counts, and only while m_20145_ is
            // false; the wider box just gathers candidates.
            if (actor.m_20183_().equals(at) && !actor.m_20145_()) {
                // The first match short-circuits; if none match, no value is set and the original
                // method runs.
                result.setReturnValue(true);
                return;
            }
        }
    }
}
