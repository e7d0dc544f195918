/*
 * Registers the dimension effects for the mod's "void" id: no sky type, black fog colour, no fog
 * at any column and no sunrise colours.
 */
package com.evtenia.twodoors.client;

import com.evtenia.twodoors.Doors;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "twodoors", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class Void {
    @SubscribeEvent
    public static void register(final RegisterDimensionSpecialEffectsEvent event) {
        // The arguments are the cloud level, whether there is ground, the sky type, forcing a
        // bright lightmap, and constant ambient light, in that order.
        event.register(Doors.id("void"), new DimensionSpecialEffects(
                Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, true, false) {
            public Vec3 m_5927_(final Vec3 color, final float brightness) {
                // Always the zero vector, whatever colour and brightness are passed in.
                return Vec3.f_82478_;
            }

            @Override
            public boolean m_5781_(final int x, final int z) {
                // Answers false for every x and z.
                return false;
            }

            // No sunrise or sunset colours.
            public float[] m_7518_(final float time, final float partialTick) {
                return null;
            }
        });
    }
}
