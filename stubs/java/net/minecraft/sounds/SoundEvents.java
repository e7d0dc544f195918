// Plain stand-in for Minecraft 1.20.1's SoundEvents: only the constants this mod uses, registered under minecraft:<name>.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    private static SoundEvent register(String name) {
        return Registry.m_122965_(BuiltInRegistries.f_256894_, new ResourceLocation(name), SoundEvent.m_262824_(new ResourceLocation(name)));
    }

    /** The hostile cue played when the sky fall starts (id chosen by this stand-in). */
    public static final SoundEvent f_12316_ = register("sound_12316");
    /** ITEM_TOTEM_USE */
    public static final SoundEvent f_12513_ = register("item.totem.use");
}
