// Plain stand-in for Minecraft 1.20.1's Cat: only the members this mod calls (no cat behaviour).
package net.minecraft.world.entity.animal;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * This Cat extends PathfinderMob directly. Minecraft's Cat inherits through TamableAnimal, Animal
 * and AgeableMob.
 */
public class Cat extends PathfinderMob {
    private static final EntityDataAccessor<String> DATA_VARIANT = SynchedEntityData.m_135353_(Cat.class, EntityDataSerializers.f_135030_);
    private static final CatVariant DEFAULT = CatVariant.TABBY;

    public Cat(EntityType<? extends Cat> type, Level level) { super(type, level); }

    /** createAttributes() */
    public static AttributeSupplier.Builder m_28168_() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0).m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22281_, 3.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_VARIANT, "minecraft:tabby");
    }

    /** getVariant() / setVariant(CatVariant) */
    public CatVariant m_28554_() {
        CatVariant variant = BuiltInRegistries.f_256754_.m_7745_(new ResourceLocation(f_19804_.m_135370_(DATA_VARIANT)));
        return variant == null ? DEFAULT : variant;
    }
    public void m_28464_(CatVariant variant) {
        ResourceLocation key = BuiltInRegistries.f_256754_.m_7981_(variant);
        f_19804_.m_135381_(DATA_VARIANT, key == null ? "minecraft:tabby" : key.toString());
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("variant", f_19804_.m_135370_(DATA_VARIANT));
    }
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Any saved string becomes the variant name here. Minecraft's Cat keeps its current
        // variant when the saved name is not a registered variant.
        if (tag.m_128441_("variant")) f_19804_.m_135381_(DATA_VARIANT, tag.m_128461_("variant"));
    }
}
