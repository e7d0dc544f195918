/*
 * Holds the deferred entity-type register under the twodoors namespace. Its one entry is the
 * mirror type, built from Mirror::new in the MISC category. Entry attaches the register to the mod
 * bus.
 */
package com.evtenia.twodoors.engine.core.platform_specific;

import com.evtenia.twodoors.engine.core.portal.Mirror;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The engine's entity types, under the mod's namespace.
 */
public final class Registry {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "twodoors");
    /**
     * MIRROR.get() is valid only after registration; Client.Setup reads it later, during renderer
     * registration.
     */
    public static final RegistryObject<EntityType<Mirror>> MIRROR = ENTITIES.register("mirror", () -> EntityType.Builder.m_20704_(Mirror::new, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20702_(12).m_20717_(20).m_20719_().m_20712_("twodoors:mirror"));

    private Registry() {}
}
