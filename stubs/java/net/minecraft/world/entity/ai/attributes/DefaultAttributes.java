// Plain stand-in for Minecraft 1.20.1's DefaultAttributes (with Forge's added suppliers): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    /** getSupplier(EntityType): vanilla ones, those put by EntityAttributeCreationEvent, else plain living attributes */
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier != null) return supplier;
        if (type == EntityType.f_20532_) return Player.m_36340_().m_22265_();
        if (type == EntityType.f_20553_) return Cat.m_28168_().m_22265_();
        // A type with no supplier gets plain living attributes here. With Forge, Minecraft's
        // lookup gives null for such a type.
        return LivingEntity.m_21183_().m_22265_();
    }
    /** hasSupplier(EntityType) */
    public static boolean m_22301_(EntityType<?> type) { return SUPPLIERS.containsKey(type) || type == EntityType.f_20532_ || type == EntityType.f_20553_; }
    /** Forge: what EntityAttributeCreationEvent collected (the launcher puts each entry). */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
}
