// Plain stand-in for Minecraft 1.20.1's BuiltInRegistries: one registry object per kind, shared with Forge's ForgeRegistries.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.animal.CatVariant;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** REGISTRY: every registry below, by its key's location */
    public static final MappedRegistry<Registry<?>> f_257047_ = new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("root")));

    private static <T> MappedRegistry<T> make(ResourceKey<Registry<T>> key, String defaultKey) {
        MappedRegistry<T> r = new MappedRegistry<>(key, defaultKey == null ? null : new ResourceLocation(defaultKey));
        f_257047_.register(key.m_135782_(), r);
        return r;
    }

    /** BLOCK (absent ids give air) */
    public static final MappedRegistry<Block> f_256975_ = make(Registries.f_256747_, "air");
    /** ITEM (absent ids give air) */
    public static final MappedRegistry<Item> f_257033_ = make(Registries.f_256913_, "air");
    /** ENTITY_TYPE (absent ids give pig) */
    public static final MappedRegistry<EntityType<?>> f_256780_ = make(Registries.f_256939_, "pig");
    /** BLOCK_ENTITY_TYPE */
    public static final MappedRegistry<BlockEntityType<?>> f_256813_ = make(Registries.f_256922_, null);
    /** SOUND_EVENT */
    public static final MappedRegistry<SoundEvent> f_256894_ = make(Registries.f_256840_, null);
    /** PARTICLE_TYPE */
    public static final MappedRegistry<ParticleType<?>> f_257034_ = make(Registries.f_256890_, null);
    /** MOB_EFFECT */
    public static final MappedRegistry<MobEffect> f_256974_ = make(Registries.f_256929_, null);
    /** ATTRIBUTE */
    public static final MappedRegistry<Attribute> f_256951_ = make(Registries.f_256728_, null);
    /** CAT_VARIANT */
    public static final MappedRegistry<CatVariant> f_256754_ = make(Registries.f_256986_, null);
    /** CREATIVE_MODE_TAB */
    public static final MappedRegistry<CreativeModeTab> f_279662_ = make(Registries.f_279569_, null);

    /** The registry stored under that key, null when there is none (plain stand-in lookup). */
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (MappedRegistry<T>) f_257047_.m_7745_(key.m_135782_());
    }

    private static final String[] HOLDERS = {
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.level.block.entity.BlockEntityType", "net.minecraft.sounds.SoundEvents",
            "net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.entity.animal.CatVariant",
            "net.minecraft.world.item.CreativeModeTabs"};
    private static boolean booted;

    /**
     * Loads the classes whose constants register the vanilla entries under minecraft:<name>; the first registry
     * lookup does it. Holder classes must only register (not look up) while they initialise.
     */
    public static void bootstrap() {
        if (booted) return;
        booted = true;
        for (String name : HOLDERS) {
            try { Class.forName(name, true, BuiltInRegistries.class.getClassLoader()); } catch (ClassNotFoundException ignored) {
                // that kind has no vanilla entries in this stand-in
            }
        }
    }
}
