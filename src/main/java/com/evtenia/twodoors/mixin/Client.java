/*
 * Cancels Command.register for the client-commands event at its head, so none of its body runs and
 * it registers no client commands.
 */
package com.evtenia.twodoors.mixin;

import com.evtenia.twodoors.engine.core.commands.Command;

import net.minecraftforge.client.event.RegisterClientCommandsEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Command.class, remap = false)
public abstract class Client {
    /**
     * cancellable = true is required for callback.cancel(); on a non-cancellable callback Mixin
     * throws instead of skipping the body.
     */
    @Inject(method = "register(Lnet/minecraftforge/client/event/RegisterClientCommandsEvent;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void twodoors$omitCommands(RegisterClientCommandsEvent event, CallbackInfo callback) {
        callback.cancel();
    }
}
