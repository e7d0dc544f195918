// Plain stand-in for Minecraft 1.20.1's Item (with Forge's item hooks): only the members this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class Item implements ItemLike {
    /** BY_BLOCK: the item of each block */
    public static final Map<Block, Item> f_41373_ = new HashMap<>();
    private final int maxStackSize, maxDamage;
    private final boolean fireResistant;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.fireResistant = properties.fireResistant;
    }

    /** byBlock(Block) */
    public static Item m_41439_(Block block) { return f_41373_.getOrDefault(block, Items.f_41852_); }
    /** asItem() */
    @Override
    public Item m_5456_() { return this; }
    /** getMaxStackSize() / getMaxDamage() / canBeDepleted() */
    public int m_41459_() { return maxStackSize; }
    public int m_41462_() { return maxDamage; }
    public boolean m_41465_() { return maxDamage > 0; }
    /** isFireResistant() */
    public boolean m_41475_() { return fireResistant; }
    /** getDefaultInstance() */
    public ItemStack m_7968_() { return new ItemStack(this); }
    /** getDescriptionId() */
    public String m_5524_() {
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(this);
        // The game names an unregistered item "item.unregistered_sadface", turns slashes in the
        // path into dots and caches the result, but this stub does none of these.
        return key == null ? "item.unregistered" : "item." + key.m_135827_() + "." + key.m_135815_();
    }
    /** getDescription() / getName(ItemStack) */
    public Component m_41466_() { return Component.m_237115_(m_5524_()); }
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5524_()); }

    /** use(level, player, hand): nothing by default */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The game starts eating here when the item has food properties, but this stub has no food
        // and always passes.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }
    /** useOn(UseOnContext): nothing by default */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }

    /** Forge: whether the player may drop this stack. */
    public boolean onDroppedByPlayer(ItemStack stack, Player player) { return true; }
    /** Forge: armor texture override, null for the default. */
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) { return null; }
    /** Forge: hands the item's client extensions to the consumer (IClientItemExtensions.of asks). */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(this);
        return key == null ? getClass().getSimpleName() : key.m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64, maxDamage;
        boolean fireResistant;

        /** stacksTo(int) */
        public Properties m_41487_(int size) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            maxStackSize = size;
            return this;
        }
        /** defaultDurability(int) */
        public Properties m_41499_(int damage) { return maxDamage == 0 ? m_41503_(damage) : this; }
        /** durability(int) */
        public Properties m_41503_(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }
        /** fireResistant() */
        public Properties m_41486_() { fireResistant = true; return this; }
    }
}
