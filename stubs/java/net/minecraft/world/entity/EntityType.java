// Plain stand-in for Minecraft 1.20.1's EntityType: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.level.Level;

/**
 * Registers a few vanilla types through a builder that carries factory, category, size, tracking
 * range and update interval, then builds or loads entities from them. Summonability, spawn rules
 * and required features are not modelled, so the player type is only marked as unsaved.
 */
public class EntityType<T extends Entity> {
    /** ITEM, ITEM_FRAME, GLOW_ITEM_FRAME, ENDER_PEARL, CAT, BLOCK_DISPLAY, PLAYER */
    public static final EntityType<ItemEntity> f_20461_ = register("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(6).m_20717_(20));
    public static final EntityType<ItemFrame> f_20462_ = register("item_frame", Builder.<ItemFrame>m_20704_(ItemFrame::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(10).m_20717_(Integer.MAX_VALUE));
    public static final EntityType<GlowItemFrame> f_147033_ = register("glow_item_frame", Builder.<GlowItemFrame>m_20704_(GlowItemFrame::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(10).m_20717_(Integer.MAX_VALUE));
    public static final EntityType<ThrownEnderpearl> f_20484_ = register("ender_pearl", Builder.<ThrownEnderpearl>m_20704_(ThrownEnderpearl::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(10));
    public static final EntityType<Cat> f_20553_ = register("cat", Builder.<Cat>m_20704_(Cat::new, MobCategory.CREATURE).m_20699_(0.6F, 0.7F).m_20702_(8));
    public static final EntityType<Display.BlockDisplay> f_268573_ = register("block_display", Builder.<Display.BlockDisplay>m_20704_(Display.BlockDisplay::new, MobCategory.MISC).m_20699_(0.0F, 0.0F).m_20702_(10).m_20717_(1));
    public static final EntityType<Player> f_20532_ = register("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20698_().m_20699_(0.6F, 1.8F).m_20702_(32).m_20717_(2));

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.m_122965_(BuiltInRegistries.f_256780_, new ResourceLocation("minecraft", name), builder.m_20712_(name));
    }

    public interface EntityFactory<T extends Entity> {
        /** create(type, level) */
        T m_20721_(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean serialize, fireImmune;
    private final int trackingRange, updateInterval;
    private final String id;

    public EntityType(EntityFactory<T> factory, MobCategory category, boolean serialize, boolean fireImmune, EntityDimensions dimensions, int trackingRange, int updateInterval, String id) {
        this.factory = factory;
        this.category = category;
        this.serialize = serialize;
        this.fireImmune = fireImmune;
        this.dimensions = dimensions;
        this.trackingRange = trackingRange;
        this.updateInterval = updateInterval;
        this.id = id;
    }

    /** create(Level): a new entity of this type, or null when it cannot be made so */
    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }
    /** getDimensions() */
    public EntityDimensions m_20680_() { return dimensions; }
    /** getWidth() / getHeight() */
    public float m_20678_() { return dimensions.f_20377_; }
    public float m_20679_() { return dimensions.f_20378_; }
    /** fireImmune() */
    public boolean m_20672_() { return fireImmune; }
    /** canSerialize() */
    public boolean m_20584_() { return serialize; }
    /** getCategory() */
    public MobCategory m_20674_() { return category; }
    /** clientTrackingRange() / updateInterval() */
    public int m_20681_() { return trackingRange; }
    public int m_20682_() { return updateInterval; }
    /** getDescriptionId() */
    public String m_20675_() { ResourceLocation key = m_20613_(this); return key == null ? "entity." + id : "entity." + key.m_135827_() + "." + key.m_135815_(); }

    /** getKey(EntityType) */
    public static ResourceLocation m_20613_(EntityType<?> type) { return BuiltInRegistries.f_256780_.m_7981_(type); }
    /** byString(String) */
    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null || !BuiltInRegistries.f_256780_.m_7804_(key) ? Optional.empty() : Optional.of(BuiltInRegistries.f_256780_.m_7745_(key));
    }
    /** by(CompoundTag): the type named by "id" */
    public static Optional<EntityType<?>> m_20637_(CompoundTag tag) { return m_20632_(tag.m_128461_("id")); }
    /** create(CompoundTag, Level): a loaded entity from saved data with "id" */
    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        // An unknown id, or a type that makes nothing, gives an empty result silently, where
        // Minecraft also logs a warning naming the skipped id.
        return m_20637_(tag).map(type -> type.m_20615_(level)).map(entity -> { entity.m_20258_(tag); return entity; });
    }

    @Override
    public String toString() { return m_20675_(); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean serialize = true, fireImmune;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private int trackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        /** of(factory, category) */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        /** createNothing(category) */
        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) { return new Builder<>(null, category); }
        /** sized(width, height) */
        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        /** noSave() */
        public Builder<T> m_20698_() { serialize = false; return this; }
        /** fireImmune() */
        public Builder<T> m_20719_() { fireImmune = true; return this; }
        /** clientTrackingRange(int) */
        public Builder<T> m_20702_(int range) { trackingRange = range; return this; }
        /** updateInterval(int) */
        public Builder<T> m_20717_(int interval) { updateInterval = interval; return this; }
        /** build(id) */
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, serialize, fireImmune, dimensions, trackingRange, updateInterval, id); }
    }
}
