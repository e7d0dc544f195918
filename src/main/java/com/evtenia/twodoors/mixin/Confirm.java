/*
 * Changes how the Confirm packet obtains its dimension. Its buffer constructor keeps the raw int
 * id instead of resolving a registry key while decoding. That id is resolved only when handled, on
 * the client work queue, against Dimension.clientRecord. The resolved key and the shadowed
 * position are then handed to Manager. The constructor must run before handle, because handle
 * reads the int and pos that it filled in.
 */
package com.evtenia.twodoors.mixin;

import com.evtenia.twodoors.engine.core.teleportation.Manager;
import com.evtenia.twodoors.engine.util.dimension.Dimension;
import com.evtenia.twodoors.network.Confirmation;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = com.evtenia.twodoors.engine.core.platform_specific.forge.networking.Confirm.class, remap = false)
public abstract class Confirm implements Confirmation {
    /**
     * Filled in by the target constructor and read later inside the queued lambda in handle.
     */
    @Shadow
    private Vec3 pos;

    /**
     * Raw id written by the constructor redirect; it stays 0 if that redirect never runs.
     */
    @Unique
    private int twodoorsPendingDimension;

    // Keeps the raw dimension id; it is resolved later against the client record.
    @Redirect(
            method = "<init>(Lnet/minecraft/network/FriendlyByteBuf;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/evtenia/twodoors/engine/util/dimension/Identifier;readWorldId(Lnet/minecraft/network/FriendlyByteBuf;Z)Lnet/minecraft/resources/ResourceKey;"
            ),
            remap = false
    )
    private ResourceKey<Level> twodoorsReadWithoutRegistry(FriendlyByteBuf buffer, boolean client) {
        // The int is read at the point where the redirected call was, so the buffer stays in step
        // with the rest of the constructor's reads; null stands in for the key the target would
        // have stored.
        twodoorsPendingDimension = buffer.readInt();
        return null;
    }

    @Override
    public ResourceKey<Level> twodoorsResolveDimension() {
        // With no client record yet, resolution yields null and handle skips the synchronization
        // call.
        Dimension record = Dimension.clientRecord;
        return record == null
                ? null
                : record.getDimFromIntOptional(twodoorsPendingDimension);
    }

    /**
     * Because it sets a return value at HEAD, the target's own handle body never runs.
     */
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true, remap = false)
    private void twodoorsHandleAfterRegistry(Supplier<NetworkEvent.Context> supplier, CallbackInfoReturnable<Boolean> result) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.m_91087_();
            // Drops the work when f_91074_ is null, or when m_91403_ is not the same object as the
            // context's m_129538_ value.
            if (minecraft.f_91074_ == null
                    || minecraft.m_91403_() != context.getNetworkManager().m_129538_()) {
                return;
            }

            ResourceKey<Level> dimension = twodoorsResolveDimension();
            // A null key, from a missing record or an id the record does not resolve, means
            // nothing is passed on.
            if (dimension != null) {
                Manager.acceptSynchronizationDataFromServer(dimension, pos, false);
            }
        });
        // The packet is marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
        result.setReturnValue(true);
    }
}
