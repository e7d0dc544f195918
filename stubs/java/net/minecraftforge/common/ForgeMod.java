// Plain stand-in for Forge 47's ForgeMod: Forge's own attributes.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    /** How far a player reaches blocks (4.5 by default); players carry it among their attributes. */
    public static final RegistryObject<Attribute> BLOCK_REACH = RegistryObject.of(new ResourceLocation("forge", "block_reach"), new RangedAttribute("forge.block_reach", 4.5D, 0.0D, 1024.0D));
}
