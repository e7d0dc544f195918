// Plain stand-in for Minecraft 1.20.1's CatVariant: only the members this mod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** texture: the variant's skin. The variants register themselves as minecraft:<name>. */
public record CatVariant(ResourceLocation f_218141_) {
    /**
     * The constants are variants registered when this class loads; in Minecraft they are registry
     * keys, and the variants are registered during registry bootstrap.
     */
    public static final CatVariant TABBY = register("tabby"), BLACK = register("black"), RED = register("red"), SIAMESE = register("siamese"),
            BRITISH_SHORTHAIR = register("british_shorthair"), CALICO = register("calico"), PERSIAN = register("persian"), RAGDOLL = register("ragdoll"),
            WHITE = register("white"), JELLIE = register("jellie"), ALL_BLACK = register("all_black");

    private static CatVariant register(String name) {
        return Registry.m_122965_(BuiltInRegistries.f_256754_, new ResourceLocation("minecraft", name), new CatVariant(new ResourceLocation("minecraft", "textures/entity/cat/" + name + ".png")));
    }
}
